/*
 * Covers the gate-side student card and its photo preview. Tests open ViewStudentData with the
 * extras the leave list would pass, differing only in statuss. With "1" the card offers
 * confirmation, which moves the server's leave status to "6" and returns to Allowedsection; other
 * statuses only explain and close. The photo tests feed a bitmap back as a camera result, open it
 * in a TouchImageView dialog and drive it with synthetic multi-touch events to check zoom limits
 * and panning. Two further tests cover the encrypted error report sent when setup fails and how
 * SimpleCrypto's output varies.
 */
package app.bribenex.pathways_residentapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import app.bribenex.pathways_residentapp.ACTIVITIES.Allowedsection;
import app.bribenex.pathways_residentapp.ACTIVITIES.TouchImageView;
import app.bribenex.pathways_residentapp.ACTIVITIES.ViewStudentData;
import app.bribenex.pathways_residentapp.CONSTANTS.DeviceInfo;
import app.bribenex.pathways_residentapp.HELPERS.SimpleCrypto;

import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class ViewStudentDataTest extends AppTestBase {

    /** The card as Allowedsection's tag lookup opens it for Aarav Sharma (leave 101). */
    private ViewStudentData open(String status) {
        loggedInAsWarden1();
        Intent intent = new Intent(app, ViewStudentData.class)
                .putExtra("studentid", 1).putExtra("student_image", "http://127.0.0.1:8931/photos/1.jpg")
                .putExtra("name", "Aarav Sharma").putExtra("roll", "SCH1001").putExtra("class", "X-A")
                .putExtra("fromdate", "17/12/2026").putExtra("todatee", "19/12/2026")
                .putExtra("requestid", "101").putExtra("statuss", status).putExtra("tagId", "04 a1 0f ff ");
        return Robolectric.buildActivity(ViewStudentData.class, intent).setup().get();
    }

    @Test
    public void confirmingAGivenLeaveAtTheGate() {
        ViewStudentData card = open("1");
        View root = card.getWindow().getDecorView();
        assertEquals("Aarav Sharma", text(root, R.id.txt_studentName));
        assertEquals("SCH1001", text(root, R.id.txt_studentRoll));
        assertEquals("X-A", text(root, R.id.txt_studentClass));
        // The date line joins both date extras with the spacing shown.
        assertEquals("from 17/12/2026  to  19/12/2026", text(root, R.id.fromdate));
        assertEquals(View.VISIBLE, card.findViewById(R.id.yessend).getVisibility());

        card.findViewById(R.id.yessend).performClick();
        // The card finishes once the server answers, after showing a message that names the
        // student.
        waitFor("the server's answer", card::isFinishing);
        assertTrue(shows(card, "Leave of Aarav Sharma confirmed"));
        assertEquals(Allowedsection.class.getName(), nextStarted(card).getComponent().getClassName());
        assertEquals("6", server.leaveStatus("1"));
    }

    @Test
    public void otherStatusesOnlyExplainAndGoBack() {
        // Statuses 6 and 0 hide the confirm button and show a fixed explanation; the okay button,
        // the back button and the no button each just finish the card, and "no" leaves the server
        // status at "1".
        ViewStudentData confirmed = open("6");
        assertEquals("You have already confirmed the permission of this student.",
                text(confirmed.getWindow().getDecorView(), R.id.handovertext));
        assertEquals(View.GONE, confirmed.findViewById(R.id.yessend).getVisibility());
        confirmed.findViewById(R.id.okay).performClick();
        assertTrue(confirmed.isFinishing());

        ViewStudentData inSchool = open("0");
        assertEquals("This student does not have permission to go out from school.",
                text(inSchool.getWindow().getDecorView(), R.id.handovertext));
        inSchool.findViewById(R.id.updatebback).performClick();
        assertTrue(inSchool.isFinishing());

        ViewStudentData given = open("1");
        given.findViewById(R.id.nosend).performClick();
        assertTrue(given.isFinishing());
        assertEquals("1", server.leaveStatus("1"));
    }

    /**
     * Builds an event with one pointer per x,y pair, with IDs 0 to n−1, all timed at the current
     * uptime; the obtain overload that takes pointer arrays is needed to express two fingers at
     * once.
     */
    private static MotionEvent touch(int action, float... xy) {
        int n = xy.length / 2;
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[n];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[n];
        for (int i = 0; i < n; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        long now = android.os.SystemClock.uptimeMillis();
        return MotionEvent.obtain(now, now, action, n, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** Two fingers from half apart to apart: spread above 1 zooms in, below 1 zooms out. */
    private static void pinch(View view, float from, float to) {
        // Both fingers sit on the row y = 400, equally either side of x = 400, the middle of the
        // 800 by 800 view.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400 - from, 400));
        // 1 << 8 puts pointer index 1 into the action's pointer-index bits, so the second finger
        // is the one going down here and up at the end.
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << 8), 400 - from, 400, 400 + from, 400));
        // Ten moves step the half-distance linearly; from 100 to 200 they run 110, 120, and so on
        // up to 200, so the scale detector sees a gradual spread that doubles.
        for (int step = 1; step <= 10; step++) {
            float half = from + (to - from) * step / 10;
            view.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 400 - half, 400, 400 + half, 400));
        }
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_UP | (1 << 8), 400 - to, 400, 400 + to, 400));
        view.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 400 - to, 400));
    }

    private Dialog previewOfCapturedPhoto(ViewStudentData card) {
        ImageView camera = card.findViewById(R.id.imgview_takePicture);
        assertTrue(camera.isShown());
        // Before any capture the camera view shows the take_photo drawable.
        assertEquals(R.drawable.take_photo, shadowOf(camera.getDrawable()).getCreatedFromResId());
        camera.performClick();
        ShadowActivity.IntentForResult capture = shadowOf(card).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.intent.getAction());
        // The capture is started for a result with request code 100.
        assertEquals(100, capture.requestCode);
        Bitmap bitmap = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        // The bitmap comes back in the "data" extra, and the card must show that same bitmap
        // object.
        shadowOf(card).receiveResult(capture.intent, Activity.RESULT_OK, new Intent().putExtra("data", bitmap));
        assertSame(bitmap, ((BitmapDrawable) camera.getDrawable()).getBitmap());
        assertEquals("OPEN IMAGE", text(card.getWindow().getDecorView(), R.id.openimagee));
        card.findViewById(R.id.openimagee).performClick();
        Dialog preview = ShadowDialog.getLatestDialog();
        View image = preview.findViewById(R.id.fstimagee);
        // The dialog is not laid out on its own here, so the image is measured and laid out at 800
        // by 800 by hand; the touch coordinates depend on this size.
        image.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        image.layout(0, 0, 800, 800);
        return preview;
    }

    @Test
    public void capturedPhotoOpensInAZoomablePreview() {
        ViewStudentData card = open("1");
        Dialog preview = previewOfCapturedPhoto(card);
        TouchImageView image = (TouchImageView) preview.findViewById(R.id.fstimagee);
        View root = preview.getWindow().getDecorView();
        assertTrue(image.getDrawable() != null);

        pinch(image, 100, 200);
        assertTrue(image.isZoomed());
        assertTrue(text(root, R.id.current_zoom).startsWith("getCurrentZoom(): "));
        // The zoom label ends with the zoomed flag, true after a pinch that doubles the spread.
        assertTrue(text(root, R.id.current_zoom).endsWith("isZoomed(): true"));
        String before = text(root, R.id.scroll_position);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 400));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 500, 450));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 500, 450));
        // A one-finger drag while zoomed changes the scroll position label.
        assertNotEquals(before, text(root, R.id.scroll_position));
        assertTrue(text(root, R.id.zoomed_rect).startsWith("left: "));

        preview.findViewById(R.id.closee).performClick();
        assertFalse(preview.isShowing());
    }

    @Test
    public void zoomStaysWithinItsBoundsAndPanStaysOverTheImage() {
        Dialog preview = previewOfCapturedPhoto(open("1"));
        TouchImageView image = (TouchImageView) preview.findViewById(R.id.fstimagee);
        // Each pinch from 100 to 390 asks for 3.9 times the spread, so two together would ask for
        // about 15 times, but the zoom stops at 4.
        pinch(image, 100, 390);
        pinch(image, 100, 390);
        assertEquals(4f, image.getCurrentZoom(), 0.001f);
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 400, 400));
        // Dragging far past the edge stops at the image's left edge, where the visible rect at
        // zoom 4 spans a quarter of the width, 0 to 0.25.
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_MOVE, 5000, 5000));
        image.dispatchTouchEvent(touch(MotionEvent.ACTION_UP, 5000, 5000));
        assertEquals(0f, image.getZoomedRect().left, 0.001f);
        assertEquals(0.25f, image.getZoomedRect().right, 0.001f);
        // Two pinches inward stop at zoom 1, where the image is no longer zoomed and the scroll
        // position returns to the centre, 0.5.
        pinch(image, 390, 100);
        pinch(image, 390, 100);
        assertEquals(1f, image.getCurrentZoom(), 0.001f);
        assertFalse(image.isZoomed());
        assertEquals(0.5f, image.getScrollPosition().x, 0.001f);
    }

    @Test
    public void cancelledCaptureIsReported() {
        ViewStudentData card = open("1");
        card.findViewById(R.id.imgview_takePicture).performClick();
        ShadowActivity.IntentForResult capture = shadowOf(card).getNextStartedActivityForResult();
        // A cancelled result with no data must produce the cancel toast.
        shadowOf(card).receiveResult(capture.intent, Activity.RESULT_CANCELED, null);
        assertEquals("You have cancelled the image capture.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void caughtErrorIsReportedEncrypted() throws Exception {
        loggedInAsWarden1();
        // An intent without extras makes the card fail during setup; the caught exception is sent
        // to the server as an error report.
        Robolectric.buildActivity(ViewStudentData.class, new Intent(app, ViewStudentData.class)).setup();
        waitFor("the error report", () -> !server.errorReports().isEmpty());
        Map<String, String> report = server.errorReports().get(0);
        assertEquals("ViewStudentData,view student data", report.get("voicemail"));
        assertTrue(report.get("description").contains("NullPointerException"));
        // The mobile field is the encryption of the fallback text under DeviceInfo.SEED, so the
        // same call reproduces it exactly.
        assertEquals(SimpleCrypto.encrypt(DeviceInfo.SEED, "Mobile number not found"), report.get("mobile"));
        assertEquals("4", report.get("type"));
    }

    @Test
    public void encryptionDependsOnSeedAndText() throws Exception {
        // Encryption gives the same output for the same seed and text, changes when either
        // changes, does not contain the plain text and returns uppercase hex.
        String once = SimpleCrypto.encrypt("seed-one", "9876543210");
        assertEquals(once, SimpleCrypto.encrypt("seed-one", "9876543210"));
        assertNotEquals(once, SimpleCrypto.encrypt("seed-two", "9876543210"));
        assertNotEquals(once, SimpleCrypto.encrypt("seed-one", "9876543211"));
        assertFalse(once.contains("9876543210"));
        assertTrue(once.matches("[0-9A-F]+"));
    }
}
