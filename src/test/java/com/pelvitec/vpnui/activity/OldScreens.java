package com.pelvitec.vpnui.activity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.pelvitec.asimov.ocengine.EngineProcess;
import com.pelvitec.asimov.ocengine.OCEngineService;
import com.pelvitec.proxy.VPNProxyService;
import com.pelvitec.vpnui.app.AppHost;
import com.pelvitec.vpnui.app.ServiceAPIManager;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowVpnService;

/**
 * The host's part in the screen tests that reach the back end through ServiceAPIManager (the
 * older-generation screens, and the China flavour's through AppService): the :engine and :proxy
 * processes' set-up (AppHost), Android creating the two services and handing each bind of the UI's ServiceAPIManager
 * its own service's binder, and time passing.
 */
final class OldScreens {
    private OldScreens() {
    }

    static Application withServices() throws Exception {
        // the Application's own set-up of the :engine and :proxy processes
        Application app = AppHost.engineProcess();
        AppHost.proxyProcess();
        ShadowVpnService.setPrepareResult(null);
        bind(app, OCEngineService.class, OCEngineService.ACTION_SERVICE_BIND);
        bind(app, VPNProxyService.class, VPNProxyService.ACTION_SERVICE_BIND);
        ServiceAPIManager.getInstance(app).checkConnectionAsync(0);
        EngineProcess.await("the UI's connection to the engine and the proxy", () -> {
            idle();
            return ServiceAPIManager.getInstance().isConnected();
        });
        return app;
    }

    private static void bind(Application app, Class<?> service, String action) {
        // the intent the service's client binds with
        Intent bind = new Intent(action, null, app, service);
        android.app.Service created = (android.app.Service) Robolectric.buildService(
                (Class<? extends android.app.Service>) service, bind).create().get();
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(app, service),
                created.onBind(bind));
    }

    /** The user swipes the row at position to the left; its menu opens. Returns the menu's buttons. */
    static android.view.ViewGroup swipeOpen(android.widget.ListView list, int position) {
        android.view.View row = list.getChildAt(position - list.getFirstVisiblePosition());
        float y = row.getTop() + row.getHeight() / 2f;
        float x = list.getWidth() - 10;
        long t = android.os.SystemClock.uptimeMillis();
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, x - 100, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, x - 200, y, 0));
        list.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, x - 200, y, 0));
        android.view.ViewGroup menu = (android.view.ViewGroup) ((android.view.ViewGroup) list.getChildAt(
                position - list.getFirstVisiblePosition())).getChildAt(1);
        org.junit.Assert.assertEquals(android.view.View.VISIBLE, menu.getVisibility());
        return menu;
    }

    /** Types the text into the latest dialog's input field and presses its positive button. */
    static void answerLatestDialog(String text) {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.widget.EditText input = find(dialog.getWindow().getDecorView(), android.widget.EditText.class);
        input.setText(text);
        ((android.support.v7.app.AlertDialog) dialog).getButton(android.content.DialogInterface.BUTTON_POSITIVE)
                .performClick();
        idle();
    }

    static <T extends android.view.View> T find(android.view.View root, Class<T> type) {
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = find(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** An app the user installs (it may use the network), recorded in the engine's app table. */
    static void installApp(String packageName, int uid) {
        EngineProcess.installApp(packageName, uid);
        com.pelvitec.asimov.ocengine.TableAppPackage.getInstance().updateRec(packageName, true);
    }

    /** The row of the app of this label, once the RecyclerView's adapter has rows. */
    static android.view.View row(final android.support.v7.widget.RecyclerView list, String label) throws Exception {
        firstRow(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            android.widget.TextView name = list.getChildAt(i).findViewById(com.pelvitec.adclear.R.id.app_name);
            if (name != null && label.contentEquals(name.getText())) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row for " + label);
    }

    /** The first row a RecyclerView shows, once its adapter has rows. */
    static android.view.View firstRow(final android.support.v7.widget.RecyclerView list) throws Exception {
        EngineProcess.await("the list", () -> {
            idle();
            return list.getAdapter() != null && list.getAdapter().getItemCount() > 0;
        });
        list.measure(android.view.View.MeasureSpec.makeMeasureSpec(480, android.view.View.MeasureSpec.EXACTLY),
                android.view.View.MeasureSpec.makeMeasureSpec(800, android.view.View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        // rows of packages that are not installed stay invisible
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getVisibility() == android.view.View.VISIBLE) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /** Runs what the loopers of the process have to do now. */
    static void idle() {
        AppHost.run(0);
    }
}
