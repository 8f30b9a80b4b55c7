/*
 * Drives the scan screen from end to end. scan writes what the camera should see to a temporary
 * file for the barcode stub, launches the app through AppHost, taps Scan and idles the looper so
 * the result lands. Permits are built in three forms: old XML, JSON signed with a SHA-256 checksum
 * of the details plus the key, and JSON encrypted with AESEncryption. Dates are offsets from
 * today, so the valid, expired and early cases hold on any day. Photo tests also start a local
 * PermitPortal and wait for its answer, and clearSettings undoes the system properties after each
 * test.
 */
package com.lanvadex.pages;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvadex.R;
import com.lanvadex.utils.AESEncryption;
import com.lanvadex.utils.checksum.CheckSumUtil;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.Collections;
import java.util.List;

import portal.PermitPortal;

@RunWith(RobolectricTestRunner.class)
public class ScanActivityTest {
    /**
     * The one key for both the checksum of signed permits and the encryption of encrypted ones.
     */
    private static final String SECRET = "<SECRET_KEY>";

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set only by portal(), so it stays null in tests without photos; this is why clearSettings
     * checks it.
     */
    private PermitPortal portal;

    @After
    public void clearSettings() {
        // System properties are JVM-wide and outlive a test, so leaving these set would change the
        // camera and scanner module of later tests.
        System.clearProperty("lanvadex.camera");
        System.clearProperty("lanvadex.scannerModule");
        if (portal != null) {
            portal.stop();
        }
    }

    /** Starts the app, taps Scan and lets the scan screen read what the camera sees (null: nothing). */
    private ScanActivity scan(String scanned, String portalUrl) throws Exception {
        // With scanned null no file is named, and a property set earlier in the test stays in
        // force. failedScanClosesTheScreen uses this with a folder; with no property the stub
        // cancels the scan.
        if (scanned != null) {
            File camera = folder.newFile();
            Files.write(camera.toPath(), scanned.getBytes(StandardCharsets.UTF_8));
            System.setProperty("lanvadex.camera", camera.getPath());
        }
        Activity dashboard = AppHost.launch(true);
        AppHost.tap(dashboard, "Scan");
        ScanActivity scan = AppHost.startNext(dashboard, portalUrl);
        // idle runs everything due now on the main looper, so the scan result's callbacks have run
        // before scan returns.
        shadowOf(Looper.getMainLooper()).idle();
        return scan;
    }

    /** Runs the main looper until the portal has answered and each photo card has its image. */
    private static void awaitPhotos(ScanActivity scan) throws InterruptedException {
        LinearLayout photoList = scan.findViewById(R.id.photoList);
        // This allows up to 300 rounds of 100 ms looper time. If the photos never load it returns
        // without failing, and the assertions that follow report the problem.
        for (int round = 0; round < 300; round++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            // The responseImg log marks the portal's answer. With no cards, that answer alone is
            // enough, which is how an unknown application gets through.
            boolean loaded = !ShadowLog.getLogsForTag("responseImg").isEmpty();
            for (int i = 0; i < photoList.getChildCount(); i++) {
                loaded &= ((ImageView) photoList.getChildAt(i).findViewById(R.id.photo)).getDrawable() != null;
            }
            if (loaded) {
                return;
            }
            Thread.sleep(20);
        }
    }

    /** What the result layout with that id shows; empty when it is hidden. */
    private static List<String> shows(Activity activity, int layout) {
        View view = activity.findViewById(layout);
        // A hidden layout gives an empty list rather than its old texts, so asserting asList()
        // means the layout is not shown.
        return view.isShown() ? AppHost.shown(view) : Collections.emptyList();
    }

    private static String day(int fromToday) {
        return LocalDate.now().plusDays(fromToday).format(DateTimeFormatter.ofPattern("dd-MM-yyyy"));
    }

    /** An old XML permit, valid between those days from today. */
    private static String oldPermit(int from, int to) {
        // The day offsets go into valid_form and valid_to, so oldPermit(-1, 1) runs from yesterday
        // to tomorrow and oldPermit(-9, -1) ended yesterday.
        return "<ILPData><permitNumber>ILP-9</permitNumber><Name>Asha Devi</Name><valid_form>" + day(from) + "</valid_form>"
                + "<valid_to>" + day(to) + "</valid_to><check_gate>Bhalukpong</check_gate><District>Tawang</District></ILPData>";
    }

    private static JSONArray applicants() throws Exception {
        return new JSONArray()
                .put(new JSONObject().put("applicantName", "Asha Devi").put("permitNo", "ILP-1"))
                .put(new JSONObject().put("applicantName", "Ravi Devi").put("permitNo", "ILP-2"));
    }

    /** A signed JSON permit for application 00000007, valid between those days from today. */
    private static JSONObject details(int from, int to) throws Exception {
        return new JSONObject().put("applicants", applicants()).put("applicationId", "00000007")
                .put("validFromDate", day(from)).put("validToDate", day(to))
                .put("checkGate", "Bhalukpong").put("district", "Tawang");
    }

    private static String signed(JSONObject details) throws Exception {
        // The checksum is the SHA-256 of the details' JSON text with SECRET appended. Changing any
        // field after signing, even one date, leaves the checksum stale.
        return new JSONObject().put("checksum", new CheckSumUtil().checkSumSHA256(details + SECRET))
                .put("details", details).toString();
    }

    /** An encrypted permit for application 00000007, valid between those days from today. */
    private static JSONObject dt(int from, int to) throws Exception {
        // Carries the same values as details, under the keys an encrypted permit uses, so both
        // forms lead to the same expected lines.
        return new JSONObject().put("aplnts", applicants()).put("aplnid", "00000007")
                .put("vfd", day(from)).put("vtd", day(to)).put("cgt", "Bhalukpong").put("dist", "Tawang");
    }

    private static String encrypted(JSONObject dt) throws Exception {
        // The permit is wrapped as {"dt": ...} before encryption; DashboardActivityTest finds the
        // same shape in its decrypted sample.
        return AESEncryption.encrypt(new JSONObject().put("dt", dt).toString(), SECRET);
    }

    // Play services: the scanner module, the scan and its end

    @Test
    public void presentScannerModuleStartsTheScannerAndReadsThePermit() throws Exception {
        ScanActivity scan = scan(oldPermit(-1, 1), null);
        // A present module goes straight to the scanner, and its start is the only toast.
        assertEquals(asList("Scanner Initialized"), AppHost.toasts());
        assertEquals(asList("Valid permit", "ILP-9", "Asha Devi", "ILP-9", day(-1), day(1), "Bhalukpong", "Tawang"),
                shows(scan, R.id.valid_qr));
        assertEquals(asList(), shows(scan, R.id.invalid_qr));
        assertEquals(asList(), shows(scan, R.id.invalid_ilp));
    }

    @Test
    public void absentScannerModuleIsInstalledShowingItsProgress() throws Exception {
        System.setProperty("lanvadex.scannerModule", "absent");
        ScanActivity scan = scan(null, null);
        // The stub's last download step is 2000000 of 2000000 bytes, so the bar ends full.
        assertEquals(100, ((ProgressBar) scan.findViewById(R.id.myProgressBar)).getProgress());
        assertEquals("the listener is unregistered at the end state",
                Collections.emptySet(), ReflectionHelpers.getField(scan.moduleInstallClient, "listeners"));
        assertEquals("the scanner starts once the module is installed", asList("Scanner Initialized", "Cancelled"), AppHost.toasts());
    }

    @Test
    public void cancelledScanClosesTheScreen() throws Exception {
        ScanActivity scan = scan(null, null);
        assertEquals(asList("Scanner Initialized", "Cancelled"), AppHost.toasts());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void failedScanClosesTheScreen() throws Exception {
        // A folder exists but can't be read as a file, so the stub fails the scan with an
        // IOException instead of cancelling it.
        System.setProperty("lanvadex.camera", folder.newFolder().getPath());
        ScanActivity scan = scan(null, null);
        // A failed scan has its own toast text, which tells it apart from a cancelled one.
        assertEquals(asList("Scanner Initialized", "Cancelled--"), AppHost.toasts());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void backClosesTheScreen() throws Exception {
        ScanActivity scan = scan("<ILPData/>", null);
        AppHost.tap(scan, "Back");
        assertTrue(scan.isFinishing());
    }

    @Test
    public void scanNewTicketClearsTheResultAndScansAgain() throws Exception {
        ScanActivity scan = scan(encrypted(dt(-1, 1)), null);
        // With the camera cleared, the second scan is cancelled, so the screen closes after it has
        // been reset.
        System.clearProperty("lanvadex.camera");
        AppHost.tap(scan, "Scan new ticket");
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(asList(), shows(scan, R.id.valid_qr));
        assertEquals("the earlier applicant cards are gone", 0, ((LinearLayout) scan.findViewById(R.id.applicantContainer)).getChildCount());
        // Two Scanner Initialized toasts show that the button started the scanner again.
        assertEquals(asList("Scanner Initialized", "Scanner Initialized", "Cancelled"), AppHost.toasts());
        assertTrue(scan.isFinishing());
    }

    // Old XML permits

    @Test
    public void xmlWithAnotherRootOrOutsideItsDatesIsAnInvalidQr() throws Exception {
        // Well-formed XML with another root element is still refused.
        ScanActivity scan = scan("<permit><permitNumber>ILP-9</permitNumber></permit>", null);
        assertEquals(asList("Invalid QR code"), shows(scan, R.id.invalid_qr));
        assertEquals(asList(), shows(scan, R.id.valid_qr));
        ScanActivity expired = scan(oldPermit(-9, -1), null);
        assertEquals(asList("Invalid QR code"), shows(expired, R.id.invalid_qr));
        assertEquals(asList(), shows(expired, R.id.valid_qr));
    }

    // Signed JSON permits

    @Test
    public void signedPermitWithinItsDatesIsValid() throws Exception {
        ScanActivity scan = scan(signed(details(-1, 1)), null);
        assertEquals(asList("Valid permit", "ILP-1", "Asha Devi", "00000007 (Application Id)", day(-1), day(1), "Bhalukpong", "Tawang",
                "Ravi Devi", "ILP-2"),
                shows(scan, R.id.valid_qr));
        assertEquals(asList(), shows(scan, R.id.invalid_ilp));
    }

    @Test
    public void signedPermitPastItsDatesIsExpired() throws Exception {
        ScanActivity scan = scan(signed(details(-9, -1)), null);
        // An expired permit shows in invalid_ilp and not in valid_qr. It lists its dates first,
        // then the same fields a valid permit shows.
        assertEquals(asList("Permit expired", day(-9), day(-1), "ILP-1", "Asha Devi", "00000007 (Application Id)",
                day(-9), day(-1), "Bhalukpong", "Tawang", "Ravi Devi", "ILP-2"), shows(scan, R.id.invalid_ilp));
        assertEquals(asList(), shows(scan, R.id.valid_qr));
    }

    @Test
    public void signedPermitBeforeItsDatesIsEarly() throws Exception {
        ScanActivity scan = scan(signed(details(1, 9)), null);
        // subList(0, 3) checks only the heading and the dates; the rest matches the expired case.
        assertEquals(asList("Permit not yet valid", day(1), day(9)), shows(scan, R.id.invalid_ilp).subList(0, 3));
    }

    @Test
    public void signedPermitWithWrongOrNoChecksumIsAnInvalidQr() throws Exception {
        JSONObject forged = new JSONObject(signed(details(-1, 1)));
        // Moving validToDate after signing keeps the permit in date but breaks the checksum, so
        // the refusal can only come from the checksum check.
        forged.getJSONObject("details").put("validToDate", day(30));
        assertEquals(asList("Invalid QR code"), shows(scan(forged.toString(), null), R.id.invalid_qr));
        String unsigned = new JSONObject().put("details", details(-1, 1)).toString();
        assertEquals(asList("Invalid QR code"), shows(scan(unsigned, null), R.id.invalid_qr));
    }

    // Encrypted permits

    @Test
    public void encryptedPermitWithinItsDatesIsValid() throws Exception {
        // dt(0, 0) starts and ends today, so a permit is valid on both ends of its range.
        ScanActivity scan = scan(encrypted(dt(0, 0)), null);
        // Unlike the signed form, the encrypted form puts an Other applicants heading before the
        // second applicant.
        assertEquals(asList("Valid permit", "ILP-1", "Asha Devi", "00000007 (Application Id)", day(0), day(0),
                "Bhalukpong", "Tawang", "Other applicants", "Ravi Devi", "ILP-2"), shows(scan, R.id.valid_qr));
    }

    @Test
    public void encryptedPermitPastItsDatesIsExpired() throws Exception {
        ScanActivity scan = scan(encrypted(dt(-9, -1)), null);
        assertEquals(asList("Permit expired", day(-9), day(-1), "ILP-1", "Asha Devi", "00000007 (Application Id)",
                day(-9), day(-1), "Bhalukpong", "Tawang", "Ravi Devi", "ILP-2"), shows(scan, R.id.invalid_ilp));
    }

    @Test
    public void encryptedPermitBeforeItsDatesIsEarly() throws Exception {
        ScanActivity scan = scan(encrypted(dt(1, 9)), null);
        assertEquals(asList("Permit not yet valid", day(1), day(9)), shows(scan, R.id.invalid_ilp).subList(0, 3));
    }

    @Test
    public void textThatDoesNotDecryptIsAnInvalidQr() throws Exception {
        // The permit is encrypted with another key, so decrypting it fails and the scan counts as
        // an invalid QR code.
        String otherKey = AESEncryption.encrypt(new JSONObject().put("dt", dt(-1, 1)).toString(), "another key");
        assertEquals(asList("Invalid QR code"), shows(scan(otherKey, null), R.id.invalid_qr));
    }

    @Test
    public void checksumIsTheHexSha256OfTheUtf8Text() {
        // Pins the form of the output: 64 lowercase hex characters with zero padding.
        assertEquals("ba7816bf8f01cfea414140de5dae2223b00361a396177a9cb410ff61f20015ad", new CheckSumUtil().checkSumSHA256("abc"));
    }

    // Applicants' photos from the permit portal

    /** Starts a permit portal that knows application 00000007 and its two applicants; gives its URL. */
    private String portal() throws Exception {
        // The folder gets one tab-separated file named after the application, which pairs each
        // applicant's name with a photo file under photos/.
        Path data = folder.newFolder("portal").toPath();
        Files.createDirectory(data.resolve("photos"));
        Files.write(data.resolve("00000007.tsv"), "Asha Devi\tasha.png\nRavi Devi\travi.png\n".getBytes(StandardCharsets.UTF_8));
        // These paths are relative to the working directory, so the test must run from the folder
        // that holds stubs/.
        Files.copy(Paths.get("stubs/portal/data/photos/arjun.png"), data.resolve("photos/asha.png"));
        Files.copy(Paths.get("stubs/portal/data/photos/meera.png"), data.resolve("photos/ravi.png"));
        portal = new PermitPortal(data, 0);
        return portal.url();
    }

    private static void assertPhotoCards(ScanActivity scan, String... names) throws InterruptedException {
        awaitPhotos(scan);
        LinearLayout photoList = scan.findViewById(R.id.photoList);
        // The card count must match exactly, so passing no names asserts that no card was added.
        assertEquals(names.length, photoList.getChildCount());
        for (int i = 0; i < names.length; i++) {
            View card = photoList.getChildAt(i);
            assertEquals(names[i], ((TextView) card.findViewById(R.id.applicantName)).getText().toString());
            assertNotNull(((ImageView) card.findViewById(R.id.photo)).getDrawable());
        }
    }

    @Test
    public void encryptedPermitsApplicantsShowWithTheirPhotos() throws Exception {
        // The pht entry makes the screen ask for photos from the portal URL that startNext set.
        ScanActivity scan = scan(encrypted(dt(-1, 1).put("pht", "getApplnPhotos")), portal());
        assertPhotoCards(scan, "Asha Devi", "Ravi Devi");
        assertTrue(scan.findViewById(R.id.visitorPhoto).isShown());
    }

    @Test
    public void signedPermitsPhotosUrlIsAskedForItsApplicants() throws Exception {
        // Signed permits name the photo request in photosUrl. Photos are fetched even for this
        // expired permit.
        assertPhotoCards(scan(signed(details(-9, -1).put("photosUrl", "getApplnPhotos")), portal()), "Asha Devi", "Ravi Devi");
    }

    @Test
    public void applicationThePortalDoesNotKnowAddsNoPhotos() throws Exception {
        // The portal's folder has no file for 00000099.
        JSONObject unknown = details(-1, 1).put("applicationId", "00000099").put("photosUrl", "getApplnPhotos");
        ScanActivity scan = scan(signed(unknown), portal());
        assertPhotoCards(scan);
        assertFalse(scan.findViewById(R.id.visitorPhoto).isShown());
        // The permit itself still shows as valid, so an application with no photos changes only
        // the photo area.
        assertEquals(asList("Valid permit", "ILP-1"), shows(scan, R.id.valid_qr).subList(0, 2));
    }
}
