package com.renbenix.plugin.substitute.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** Buttons report cancel as -1, the destructive items from 0, then the other items. */
@RunWith(RobolectricTestRunner.class)
public class ActionSheetDialogTest {

    private final List<Integer> clicks = new ArrayList<>();

    @Test
    public void actionSheetIndices() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        ActionSheetDialog sheet = new ActionSheetDialog(null, null, "取消", new String[]{"删除", "移除"},
                new String[]{"详情"}, activity, ActionSheetDialog.DialogStyle.ActionSheet, new ActionSheetListener() {
            @Override
            public void onItemClick(Object sender, int index) {
                clicks.add(index);
            }
        });
        sheet.show();
        assertTrue(sheet.isShowing());
        for (String text : new String[]{"详情", "取消", "移除", "删除"})
            tap(text);
        assertEquals(List.of(2, -1, 1, 0), clicks);
        assertTrue(sheet.isShowing());
        sheet.dismiss();
        assertFalse(sheet.isShowing());
    }

    /** Alert{destructive: [取消], others: [重试]}: 重试 is 1; the other listener names are called too. */
    @Test
    public void alertIndicesReachEachListenerName() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new ActionSheetDialog("上传失败", null, null, new String[]{"取消"}, new String[]{"重试"}, activity,
                ActionSheetDialog.DialogStyle.Alert, new ActionSheetListener() {
            @Override
            public void onItemSelected(Object sender, int index) {
                clicks.add(index);
            }
        }).setCancelable(true).setCancelListener(null).show();
        tap("重试");
        tap("取消");
        new ActionSheetDialog(null, null, "取消", new String[]{"修改备注"}, null, activity,
                ActionSheetDialog.DialogStyle.ActionSheet, new ActionSheetListener() {
            @Override
            public void onActionSelected(Object sender, int index) {
                clicks.add(10 + index);
            }
        }).setOnDismissListener(null).show();
        tap("修改备注");
        tap("取消");
        assertEquals(List.of(1, 0, 10, 9), clicks);
    }

    private static void tap(String text) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        List<View> found = new ArrayList<>();
        find(root, text, found);
        assertEquals(text, 1, found.size());
        assertTrue(found.get(0).performClick());
    }

    private static void find(View view, String text, List<View> found) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText()))
            found.add(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                find(((ViewGroup) view).getChildAt(i), text, found);
    }
}
