/*
 * Static steps that the account-form and order tests share. Each one drives a Robolectric shadow
 * the way a user would: picking a picture through the gallery result, a month in the date dialog,
 * or a row in a spinner's list. Others read text back from a view, a list row or the latest toast.
 */
package com.soltelio.faxinshe.activity.taobao;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

import javax.imageio.ImageIO;

/** What a user does on the account forms: pick a screenshot, a month, a spinner row; read a list row. */
public final class AccountSteps {

    /**
     * Holds only static helpers, so no instance is ever made.
     */
    private AccountSteps() {}

    /** Taps the picture slot, leaves the screen for the gallery and comes back with a PNG screenshot. */
    public static void pickPicture(ActivityController<? extends Activity> screen, int slotId) {
        Activity activity = screen.get();
        activity.findViewById(slotId).performClick();
        // The slot must have started ACTION_PICK for a result, or the assertion fails before any
        // result is delivered.
        ShadowActivity.IntentForResult pick = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        // Pausing before the result and resuming after it matches the order of callbacks that a
        // real trip to the gallery gives the screen.
        screen.pause();
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(screenshot())));
        screen.resume();
    }

    /**
     * Writes a new 90 by 160 solid-colour PNG on each call, so every pick gets a real, decodable
     * file; the file is removed when the JVM exits.
     */
    private static File screenshot() {
        try {
            File file = File.createTempFile("screenshot", ".png");
            file.deleteOnExit();
            BufferedImage image = new BufferedImage(90, 160, BufferedImage.TYPE_INT_RGB);
            java.awt.Graphics2D g = image.createGraphics();
            g.setColor(new Color(0x1E88E5));
            g.fillRect(0, 0, 90, 160);
            g.dispose();
            ImageIO.write(image, "png", file);
            return file;
        } catch (IOException e) {
            // Rethrown unchecked so that callers need no throws clause.
            throw new UncheckedIOException(e);
        }
    }

    /** Opens the date dialog of the view and sets year and month (1-12). */
    public static void pickMonth(View view, int year, int month) {
        view.performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The dialog counts months from 0, so month 3 is passed as 2; the day is always 1.
        dialog.updateDate(year, month - 1, 1);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling the main looper runs whatever the positive button posted before the caller reads
        // the view.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the NiceSpinner's list and taps a row. */
    public static void choose(View spinner, int row) {
        spinner.performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Relies on the spinner's list being the newest AlertDialog shown.
        shadowOf(dialog).clickOnItem(row);
    }

    /** The row view the list shows for this position (past its header). */
    public static View row(ListView list, int position) {
        // Adapter positions include the header views, so with one header, position 0 asks the
        // adapter for index 1; the null convert view makes it build a fresh row.
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    public static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    public static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    public static void type(Activity screen, int id, String text) {
        ((TextView) screen.findViewById(id)).setText(text);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }
}
