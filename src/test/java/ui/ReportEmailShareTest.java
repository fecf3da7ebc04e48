/*
 * Robolectric tests for the report-a-problem list, the station e-mail dialog, the share dialog and
 * the help menu. The results are checked against what StationServer recorded. player() launches
 * the main screen and opens the player of station 101, returning the station that is then playing.
 * The report list and the dialogs are added straight onto the main screen's fragment manager.
 * Assertions check the server's records, the latest toast, the started activity intents, and
 * whether a fragment is still added.
 */
package ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import data.StationDTO;

import gr.evtabex.android.R;

import java.util.Arrays;

import main.Core;
import main.Data;
import main.Messages;
import network.NetStationInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stub.server.StationServer;
import support.TestApp;
import ui.dialog.SendEmailDialog;
import ui.dialog.ShareDialog;

/** Report a problem, e-mail the station, share, help and toast messages. */
@RunWith(RobolectricTestRunner.class)
public class ReportEmailShareTest {
    private MainScreen main;

    /** The main screen with the player of station 101 on top. */
    private StationDTO player() {
        Core.setPlayingStation(null);
        main = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        MainScreen.handler.obtainMessage(Messages.OPEN_PLAYER, 101, 0).sendToTarget();
        assertTrue(TestApp.idleUntil(() -> Core.getPlayingStation() != null));
        return Core.getPlayingStation();
    }

    /** The activity the main screen started with this action, skipping others (the location permission request). */
    private Intent started(String action) {
        Intent i;
        // Takes started activities in order and drops those with another action; returns null once
        // none is left.
        do i = shadowOf(main).getNextStartedActivity();
        while (i != null && !action.equals(i.getAction()));
        return i;
    }

    private static void rows(ReportErrorList report, Integer... ids) {
        // The adapter items are string resource ids, compared in order with the expected ones.
        Integer[] shown = new Integer[report.getListAdapter().getCount()];
        for (int i = 0; i < shown.length; i++) shown[i] = (Integer) report.getListAdapter().getItem(i);
        assertEquals(Arrays.asList(ids), Arrays.asList(shown));
    }

    private static void tap(ReportErrorList report, int... positions) {
        for (int p : positions) {
            ListView list = report.getListView();
            // The adapter is read again for each position because each click replaces the list
            // with the next level.
            list.performItemClick(null, p, list.getAdapter().getItemId(p));
        }
    }

    private ReportErrorList report(boolean streams) {
        ReportErrorList report = ReportErrorList.getInstance(101, streams);
        // commitNow adds the list at once, so its adapter can be read right away.
        main.getSupportFragmentManager().beginTransaction().add(R.id.fragment_container, report).commitNow();
        TestApp.idle(0);
        return report;
    }

    @Test
    public void reportWalksTheTreeAndSendsTheLeaf() {
        player();
        ReportErrorList report = report(true);
        rows(report, R.string.error_1, R.string.error_2, R.string.error_3);
        // Two taps on row 0 go down two levels, to the leaves under error_11.
        tap(report, 0, 0);
        rows(report, R.string.error_111, R.string.error_112, R.string.error_113);
        // Each back press climbs one level, first to error_11's siblings and then to the top.
        main.onBackPressed();
        rows(report, R.string.error_11, R.string.error_12, R.string.error_13);
        main.onBackPressed();
        // Row 1 and then row 2 reach leaf error_213, which sends the report 101:213 to the server.
        tap(report, 1, 2);
        assertTrue(TestApp.idleUntil(() -> StationServer.reports().contains("101:213")));
        main.onBackPressed();
        main.onBackPressed();
        // Leaf error_321 both sends its report and dials the station's phone number, then closes
        // the list.
        tap(report, 2, 1, 0);
        assertTrue(TestApp.idleUntil(() -> StationServer.reports().contains("101:321")));
        TestApp.idle(0);
        assertEquals("tel:+30 210 123 4501", started(Intent.ACTION_DIAL).getDataString());
        assertFalse(report.isAdded());

        report = report(false);
        tap(report, 0, 0);
        // Without streams, error_111 is left out of the same level.
        rows(report, R.string.error_112, R.string.error_113);
        main.onBackPressed();
        main.onBackPressed();
        // Two presses climb to the top level, and the third closes the list and leaves the player
        // on top.
        main.onBackPressed();
        TestApp.idle(0);
        assertFalse(report.isAdded());
        assertTrue(TestApp.top(main) instanceof ui.player.PlayerFragment);
    }

    private void fill(SendEmailDialog dialog, String email, String message) {
        ((EditText) dialog.getDialog().findViewById(R.id.send_email_email_edittext)).setText(email);
        ((EditText) dialog.getDialog().findViewById(R.id.send_email_message_edittext)).setText(message);
        // The toast record is cleared before the click, so the toast awaited afterwards comes from
        // this send.
        ShadowToast.reset();
        dialog.getDialog().findViewById(R.id.send_email_send_btn).performClick();
    }

    private void send(SendEmailDialog dialog, String email, String message, int toast) {
        fill(dialog, email, message);
        assertTrue(TestApp.idleUntil(() -> main.getString(toast).equals(ShadowToast.getTextOfLatestToast())));
        TestApp.idle(0);
    }

    private SendEmailDialog email(StationDTO station) {
        SendEmailDialog dialog = SendEmailDialog.getInstance(station);
        dialog.show(main.getSupportFragmentManager(), "email");
        TestApp.idle(0);
        return dialog;
    }

    @Test
    public void emailChecksItsFieldsAndShowsTheGatesAnswer() {
        StationDTO[] other = new StationDTO[1];
        SendEmailDialog dialog = email(player());
        send(dialog, "not-an-address", "Hello", R.string.send_email_validate_email);
        send(dialog, "me@listener.example", " ", R.string.send_email_validate_message);
        // A successful send is recorded as station id, address and message, and it closes the
        // dialog.
        send(dialog, "me@listener.example", "Hello", R.string.send_email_result_ok);
        assertTrue(StationServer.emails().contains("101:me@listener.example:Hello"));
        assertFalse(dialog.isAdded());

        // Station 102 is fetched through NetStationInfo, because only 101 is playing; its e-mail
        // is answered as not supported and the dialog stays open.
        new NetStationInfo((data, code) -> other[0] = (StationDTO) data[0], 102);
        assertTrue(TestApp.idleUntil(() -> other[0] != null));
        dialog = email(other[0]);
        send(dialog, "me@listener.example", "Hello", R.string.send_email_result_not_supported);
        assertTrue(dialog.isAdded());
        // With no station the send still goes through and closes the dialog.
        dialog = email(null);
        send(dialog, "me@listener.example", "Hi", R.string.send_email_result_ok);
        assertFalse(dialog.isAdded());
    }

    @Test
    public void emailAnswerAfterTheDialogClosedIsDropped() {
        main = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        SendEmailDialog dialog = email(null);
        fill(dialog, "me@listener.example", "Bye");
        // The dialog is dismissed before the server's answer arrives, so the answer comes back to
        // a closed dialog.
        dialog.dismiss();
        // A null station is recorded with id 0.
        assertTrue(TestApp.idleUntil(() -> StationServer.emails().contains("0:me@listener.example:Bye")));
        long end = System.currentTimeMillis() + 1000;
        // A further second of wall time lets the late answer be handled; the test passes as long
        // as nothing throws.
        assertTrue(TestApp.idleUntil(() -> System.currentTimeMillis() > end));
    }

    /** Loads the dialog for the playing station, then navigates as the WebView would. */
    private void share(ShareDialog.Share kind, String page, String redirect) {
        ShareDialog dialog = ShareDialog.getInstance(kind, Core.getPlayingStation());
        dialog.show(main.getSupportFragmentManager(), "share");
        TestApp.idle(0);
        WebView web = dialog.getDialog().findViewById(R.id.share_dialog_webview);
        assertEquals(page, shadowOf(web).getLastLoadedUrl());
        // The first navigation is a login page, which must keep the dialog open; the second is the
        // redirect, which must close it.
        for (String url : new String[] {"https://www.facebook.com/login.php", redirect}) {
            assertTrue(dialog.isAdded());
            // The proxy forwards only getUrl to the anonymous object, which is all the client
            // reads here.
            WebResourceRequest request = ReflectionHelpers.createDelegatingProxy(WebResourceRequest.class, new Object() {
                public Uri getUrl() {
                    return Uri.parse(url);
                }
            });
            // The client returns false both times, so the WebView itself would load each url.
            assertFalse(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, request));
            TestApp.idle(0);
        }
        assertFalse(dialog.isAdded());
    }

    @Test
    public void shareLoadsThePageAndClosesAtTheRedirect() {
        player();
        // The song text's ampersand and spaces appear as %26 and %20 in both share urls.
        Data.setPlayNow(101, "Song & Dance");
        share(ShareDialog.Share.Facebook, "https://www.facebook.com/dialog/feed?app_id=YOUR_FACEBOOK_APP_ID&picture="
                + "https%3A%2F%2Fcdn.station-app.example%2Flogos%2Fst%2Fbig%2F101.png&name=Alpha%20Pop%2098.1&caption=Pop%20hits%20from%20Athens"
                + "&description=Song%20%26%20Dance&redirect_uri=http://www.gigya.com/", "http://www.gigya.com/?post_id=1");
        share(ShareDialog.Share.Twitter, "https://twitter.com/intent/tweet?&text=Alpha%20Pop%2098.1%20Song%20%26%20Dance",
                "https://twitter.com/intent/tweet/complete?latest_status_id=1");
    }

    @Test
    public void helpOpensTheHelpPageAndMessage27Toasts() {
        main = TestApp.launch(new Intent(Intent.ACTION_MAIN));
        MainScreen.handler.sendEmptyMessage(Messages.MENU_HELP);
        TestApp.idle(0);
        assertEquals("http://help.stations.example/", started(Intent.ACTION_VIEW).getDataString());
        // An int argument is shown as the string resource with that id.
        MainScreen.handler.obtainMessage(Messages.SHOW_MESSAGE, R.string.not_supported).sendToTarget();
        TestApp.idle(0);
        assertEquals(main.getString(R.string.not_supported), ShadowToast.getTextOfLatestToast());
        // A String argument is shown as it is.
        MainScreen.handler.obtainMessage(Messages.SHOW_MESSAGE, "Plain text").sendToTarget();
        TestApp.idle(0);
        assertEquals("Plain text", ShadowToast.getTextOfLatestToast());
    }
}
