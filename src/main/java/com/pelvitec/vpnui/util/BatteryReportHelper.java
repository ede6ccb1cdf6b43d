package com.pelvitec.vpnui.util;

import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;

import com.pelvitec.util.Logger;
import com.pelvitec.vpnui.service.BaseAccessibilityService;

/**
 * Takes a bug report through the system's developer options for BaseAccessibilityService. Once
 * the service has opened the developer options and called startService, each accessibility event
 * of the settings window moves the flow on: first "Take bug report" is tapped (the list is
 * scrolled until it shows), then the dialog's "Report" button. The system then builds the report
 * and offers it for sharing. The texts are the English ones, which is why the service is offered
 * on English devices only (Utils.isAccessibilityFeaturesSupported).
 */
public class BatteryReportHelper {
    private static final Logger logger = Logger.getLogger(BatteryReportHelper.class);
    static final String TAKE_BUG_REPORT = "Take bug report";
    static final String REPORT = "Report";

    private final BaseAccessibilityService service;
    private boolean reportDialogOpened;

    public BatteryReportHelper(BaseAccessibilityService service) {
        this.service = service;
    }

    /** Starts the flow over: the next events look for the developer option. */
    public void startService() {
        reportDialogOpened = false;
    }

    /**
     * RESULT_IN_PROGRESS while the flow waits for the next screen, RESULT_SUCCESS once the report
     * was confirmed, RESULT_FAILURE when the developer options hold no bug report item.
     */
    public int handleAccessibilityEvent(AccessibilityEvent event) {
        AccessibilityNodeInfo root = service.getRootInActiveWindow();
        if (root == null) {
            return BaseAccessibilityService.RESULT_IN_PROGRESS;
        }
        if (reportDialogOpened) {
            AccessibilityNodeInfo report = findByText(root, REPORT);
            if (report == null) {
                return BaseAccessibilityService.RESULT_IN_PROGRESS;
            }
            logger.debug("Confirming the bug report");
            return click(report) ? BaseAccessibilityService.RESULT_SUCCESS : BaseAccessibilityService.RESULT_FAILURE;
        }
        AccessibilityNodeInfo item = findByText(root, TAKE_BUG_REPORT);
        if (item != null) {
            logger.debug("Opening the bug report dialog");
            reportDialogOpened = click(item);
            return reportDialogOpened ? BaseAccessibilityService.RESULT_IN_PROGRESS : BaseAccessibilityService.RESULT_FAILURE;
        }
        AccessibilityNodeInfo list = findScrollable(root);
        if (list != null && list.performAction(AccessibilityNodeInfo.ACTION_SCROLL_FORWARD)) {
            return BaseAccessibilityService.RESULT_IN_PROGRESS;
        }
        logger.error("No bug report item in the developer options");
        return BaseAccessibilityService.RESULT_FAILURE;
    }

    /** Clicks the node, or its nearest clickable ancestor (a list row around its title). */
    private static boolean click(AccessibilityNodeInfo node) {
        while (node != null && !node.isClickable()) {
            node = node.getParent();
        }
        return node != null && node.performAction(AccessibilityNodeInfo.ACTION_CLICK);
    }

    private static AccessibilityNodeInfo findByText(AccessibilityNodeInfo node, String text) {
        if (node.getText() != null && text.equalsIgnoreCase(node.getText().toString())) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            AccessibilityNodeInfo found = child == null ? null : findByText(child, text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static AccessibilityNodeInfo findScrollable(AccessibilityNodeInfo node) {
        if (node.isScrollable()) {
            return node;
        }
        for (int i = 0; i < node.getChildCount(); i++) {
            AccessibilityNodeInfo child = node.getChild(i);
            AccessibilityNodeInfo found = child == null ? null : findScrollable(child);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
