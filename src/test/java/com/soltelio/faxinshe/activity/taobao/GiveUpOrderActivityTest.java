/*
 * Gives up a task from its first step and checks the result on the screen and in the backend.
 * Tapping give-up opens GiveUpOrderActivity with only the reasons that fit step 1. The test
 * submits once without a reason, which is refused, and then picks reason 2. Both screens close,
 * the first tab's list empties, and the backend order records the abandon with its reason.
 */
package com.soltelio.faxinshe.activity.taobao;

import static com.soltelio.faxinshe.activity.taobao.AccountSteps.toast;
import static com.soltelio.faxinshe.activity.taobao.TaobaoSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.soltelio.faxinshe.R;
import com.soltelio.faxinshe.StubBackend;
import com.soltelio.faxinshe.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GiveUpOrderActivityTest {

    @Test
    public void givesUpTheTaskWithAReasonAndItLeavesTheList() {
        String[] user = TaobaoSteps.tbUser();
        String orderId = TaobaoSteps.grab(user);
        TaobaoSteps.Page page = new TaobaoSteps.Page();
        DoOrderActivity1_PIC step1 = page.openFromTab1(DoOrderActivity1_PIC.class, user[4]).get();

        tap(step1, R.id.tv_giveup);
        GiveUpOrderActivity giveUp = TaobaoSteps.open(GiveUpOrderActivity.class, TaobaoSteps.nextStarted(step1)).get();
        // At step 1, reason 2 is offered and reason 3 is not, unlike step 3, where only the last
        // two show.
        assertEquals(View.VISIBLE, giveUp.findViewById(R.id.giveup_layout2).getVisibility());
        assertEquals(View.GONE, giveUp.findViewById(R.id.giveup_layout3).getVisibility());
        tap(giveUp, R.id.btn_giveup);
        assertEquals("请选择放弃原因", toast());
        tap(giveUp, R.id.giveup_layout2_iv);
        tap(giveUp, R.id.btn_giveup);
        // The abandon is sent to the backend asynchronously, so the test waits for the screen to
        // finish before reading the toast.
        TestSupport.waitUntil("the abandon", giveUp::isFinishing);
        assertEquals("成功放弃订单", toast());
        // The step screen underneath is finished as well, so the user does not land on a task that
        // is already given up.
        assertTrue("the step screen closes too", step1.isFinishing());
        // The first tab reloads to zero rows for this user.
        TaobaoSteps.waitRows(page.tab(0), 0);
        String order = TaobaoSteps.detail(user[2], orderId);
        assertEquals("已放弃", StubBackend.field(order, "statusDesc"));
        // The chosen row 2 is stored as abandonType "2".
        assertEquals("2", StubBackend.field(order, "abandonType"));
    }
}
