/*
 * Contract for reporting that the item at a position received a given FilterAction.
 */
package com.pelvitec.vpnui.adapters;

interface ItemChangeListener {
  void itemChangeHandler(int position, BaseUserFilterAdapter.FilterAction action);
}
