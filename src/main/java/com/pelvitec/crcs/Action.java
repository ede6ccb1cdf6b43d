/*
 * Declares four plain constants; UNKNOWN comes first, so its ordinal is 0.
 */
package com.pelvitec.crcs;

public enum Action
{
    UNKNOWN,
    ADDED,
    REMOVED,
    REPLACED
}
