/*
 * Stand-in for libgnustl_shared.so, the C++ runtime the native engine and proxy are linked
 * against. The stand-in libraries are plain C, so this library only has to exist and load.
 */
int gnustl_shared_stand_in;
