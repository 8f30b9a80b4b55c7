/*
 * Scans a permit code with the Play services code scanner, works out which of three payload
 * formats it carries, checks it, and shows the permit as valid, early, expired or unreadable.
 * onCreate and scanNewTicket both reset the views with initializedLayout and then call
 * initializedModule, which installs the scanner module if needed before initGoogleScanner starts a
 * scan. The raw scan text goes to setResult. It routes XML, checksummed JSON, or text that
 * AESEncryption.decrypt accepts to the matching fill method, after validateDate classifies today's
 * date against the permit's dates. Fill methods may fetch a photo list over HTTP, and loadPhotos
 * turns that response into image cards; all steps share the view fields found in
 * initializedLayout.
 */
package com.lanvadex.pages;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.lanvadex.R;
import com.lanvadex.utils.AESEncryption;
import com.lanvadex.utils.CONSTANT;
import com.lanvadex.utils.checksum.CheckSumUtil;
import com.google.android.gms.common.moduleinstall.InstallStatusListener;
import com.google.android.gms.common.moduleinstall.ModuleInstall;
import com.google.android.gms.common.moduleinstall.ModuleInstallClient;
import com.google.android.gms.common.moduleinstall.ModuleInstallRequest;
import com.google.android.gms.common.moduleinstall.ModuleInstallStatusUpdate;
import com.google.mlkit.vision.barcode.common.Barcode;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanner;
import com.google.mlkit.vision.codescanner.GmsBarcodeScannerOptions;
import com.google.mlkit.vision.codescanner.GmsBarcodeScanning;
import com.squareup.picasso.Picasso;

import java.io.IOException;
import java.io.StringReader;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.json.JSONArray;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

public class ScanActivity extends AppCompatActivity {
    /**
     * Base for both the photo-list request path and the image URLs; imageBaseUrl is built from it
     * when the instance is created, so reassigning baseUrl later does not change imageBaseUrl.
     */
    String baseUrl = "https://permit-portal.example/";
    /**
     * Image file names from the photo response are appended directly after this prefix, with no
     * encoding applied.
     */
    String imageBaseUrl = baseUrl + "displayQrImage?fileName=";

    /**
     * Set in initializedLayout and used by the fill methods and loadPhotos to inflate
     * per-applicant cards.
     */
    LayoutInflater inflater;
    /**
     * applicantContainer holds extra applicant cards for valid permits and
     * applicantContainerInvalid holds those for early or expired permits; both are emptied on
     * every reset so a second scan does not append to the first scan's cards.
     */
    LinearLayout applicantContainer;
    LinearLayout applicantContainerInvalid;
    /**
     * photoList receives the image cards, while photoParentContainer is only passed as the layout
     * parent when inflating them and never has views added.
     */
    LinearLayout photoList;
    LinearLayout photoParentContainer;

    /**
     * One of these three result panels is made visible by a given outcome of setResult;
     * initializedLayout hides all three first.
     */
    LinearLayout validIlpLayout;
    LinearLayout invalidQrLayout;
    LinearLayout invalidIlpLayout;
    /**
     * Updated from the module install listener with the download percentage.
     */
    ProgressBar progressBar;

    /**
     * Holds the configured scanner created in initGoogleScanner; it is reassigned on each scan.
     */
    GmsBarcodeScanner scanner = null;

    /**
     * Created in initializedModule and reused by moduleInstall and the progress listener, so
     * initializedModule must run before either of them.
     */
    ModuleInstallClient moduleInstallClient = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        // Views must be bound before the module check starts, because the scan result callback
        // writes into the fields set by initializedLayout.
        initializedLayout();

        initializedModule();
    }

    /**
     * Ends the activity without setting any result.
     */
    public void backClick(View view) {
        finish();
    }

    /**
     * Looks up every result view and resets the screen: all result panels hidden and all
     * dynamically added applicant and photo cards removed. Any exception, such as a view id
     * missing from the layout, is swallowed, leaving fields not yet assigned as they were; the
     * fill methods' own catch blocks then absorb the resulting failures.
     */
    public void initializedLayout() {
        try {
            inflater = getLayoutInflater();
            progressBar = findViewById(R.id.myProgressBar);
            validIlpLayout = findViewById(R.id.valid_qr);
            invalidQrLayout = findViewById(R.id.invalid_qr);
            invalidIlpLayout = findViewById(R.id.invalid_ilp);
            applicantContainer = findViewById(R.id.applicantContainer);
            applicantContainerInvalid = findViewById(R.id.applicantContainerInvalid);
            photoList = findViewById(R.id.photoList);
            photoParentContainer = findViewById(R.id.photoParentContainer);
            validIlpLayout.setVisibility(LinearLayout.GONE);
            invalidQrLayout.setVisibility(LinearLayout.GONE);
            invalidIlpLayout.setVisibility(LinearLayout.GONE);
            // Clearing the card containers and photoList here keeps repeated scans from stacking
            // applicant and photo cards from earlier results.
            applicantContainer.removeAllViews();
            applicantContainerInvalid.removeAllViews();
            photoList.removeAllViews();
        } catch (Exception e) {
        }
    }

    /**
     * Resets the views and runs the whole availability check and scan sequence again for the next
     * permit.
     */
    public void scanNewTicket(View view) {
        initializedLayout();
        initializedModule();
    }

    /**
     * Asks Play services whether the code scanner module is present; if so the scan starts at
     * once, otherwise moduleInstall requests a download. Both outcomes arrive asynchronously, so
     * this method returns before any scan begins. A failed check only shows a toast and leaves the
     * screen idle.
     */
    public void initializedModule() {
        moduleInstallClient = ModuleInstall.getClient(getApplicationContext());
        GmsBarcodeScanner gmsBarcodeScanner = GmsBarcodeScanning.getClient(getApplicationContext());

        moduleInstallClient
                .areModulesAvailable(gmsBarcodeScanner)
                .addOnSuccessListener(
                        response -> {
                            if (response.areModulesAvailable()) {
                                initGoogleScanner();
                            } else {
                                moduleInstall();
                            }
                        })
                .addOnFailureListener(
                        e -> {
                            // Error occurred while checking module availability
                            Toast.makeText(this, "Scanner not available", Toast.LENGTH_SHORT).show();
                        });

    }

    /**
     * Opens the scanner UI limited to QR and Aztec codes with auto zoom and hands the raw text of
     * a decoded code to setResult. Cancelling or any scanner failure shows a toast and finishes
     * the activity, so only a completed scan keeps the screen open for a result.
     */
    public void initGoogleScanner() {
        Toast.makeText(this, "Scanner Initialized", Toast.LENGTH_SHORT).show();
        try {
            GmsBarcodeScannerOptions options =
                    new GmsBarcodeScannerOptions.Builder()
                            .setBarcodeFormats(
                                    Barcode.FORMAT_QR_CODE, Barcode.FORMAT_AZTEC)
                            .enableAutoZoom()
                            .build();

            // Built with this activity and the options, unlike the application-context client used
            // only for the module check.
            scanner = GmsBarcodeScanning.getClient(this, options);

            scanner
                    .startScan()
                    .addOnSuccessListener(
                            barcode -> {
                                // This String overload is separate from Activity.setResult(int),
                                // so no activity result is set here.
                                setResult(barcode.getRawValue());
                            })
                    .addOnCanceledListener(
                            () -> {
                                Toast.makeText(this, "Cancelled", Toast.LENGTH_SHORT).show();
                                Log.d("addOnCanceledListener ", " :: ");
                                finish();
                            })
                    .addOnFailureListener(
                            e -> {
                                Toast.makeText(this, "Cancelled--", Toast.LENGTH_SHORT).show();
                                Log.d("addOnFailureListener ", " :: " + e.toString());
                                // The failure is wrapped and caught immediately, so the only
                                // lasting effect of this block is finish().
                                try {
                                    throw new RuntimeException(e);
                                } catch (Exception ex) {
                                    finish();
                                }
                            });
        } catch (Exception e) {
            Log.d("response", " :: " + e.toString());
        }
    }

    /**
     * Classifies the raw scan text by trying formats in a fixed order: well-formed XML first, then
     * a JSON object, and anything else goes to decryption. Text reaches decryption only after both
     * parsers reject it. Each branch ends by making one result panel visible, except that a
     * decryption exception only shows a toast and leaves every panel hidden.
     */
    public void setResult(String response) {
        Log.d("response", " :: " + response);
        if (isValidXML(response)) {
            /*

            Old XML permit

             */

            try {
                // If it's a valid XML, convert it to JSON
                JSONObject jsonObject = convertXMLToJson(response);
                // Old XML permits are only ever shown as valid: any status other than ON_DATE, and
                // a root not named ILPData, falls to the unreadable-code panel instead of the
                // early or expired panels. Dates are read from the valid_form and valid_to
                // elements.
                if (jsonObject.has("ILPData") && validateDate(jsonObject.getJSONObject("ILPData").getString("valid_form"),
                        jsonObject.getJSONObject("ILPData").getString("valid_to")).equalsIgnoreCase(CONSTANT.ON_DATE)) {
                    fillValidIlpOldDetails(jsonObject.getJSONObject("ILPData"));
                } else {
                    invalidQrLayout.setVisibility(LinearLayout.VISIBLE);
                }
                Log.d("jsonObject", jsonObject.toString());
            } catch (Exception e) {
                // A missing element makes getString throw, which lands here and shows the
                // unreadable-code panel.
                invalidQrLayout.setVisibility(LinearLayout.VISIBLE);
            }
        } else if (isJsonObject(response)) {

            /*

            New JSON permit

             */

            try {
                // The new format must carry a checksum and a details object; without a checksum
                // the code is treated as unreadable.
                JSONObject checkObj = new JSONObject(response);
                if (checkObj.has("checksum")) {
                    String receiveCheckSum = checkObj.getString("checksum");
                    JSONObject detailsObj = checkObj.getJSONObject("details");
                    // The checksum is recomputed over the details object as re-serialized by
                    // org.json plus a fixed suffix, not over the scanned characters, so it matches
                    // only when that serialization equals the text the issuer hashed.
                    String str = detailsObj.toString() + "<SECRET_KEY>";
                    CheckSumUtil checkSumUtil = new CheckSumUtil();
                    String calCheckSum = checkSumUtil.checkSumSHA256(str);
                    Log.e("Cal ", calCheckSum);
                    Log.e("Received ", receiveCheckSum);
                    // Case differences between the two checksums are ignored. A mismatch shows the
                    // unreadable-code panel without displaying any details.
                    if (calCheckSum.equalsIgnoreCase(receiveCheckSum)) {
                        // validateDate places today against the permit range; isEarly true selects
                        // the not-yet-valid card and false the expired card in
                        // fillInValidIlpDetails2.
                        String dateStatus = validateDate(detailsObj.getString("validFromDate"), detailsObj.getString("validToDate"));
                        if (dateStatus.equalsIgnoreCase(CONSTANT.ON_DATE)) {
                            fillValidIlpDetails2(detailsObj);
                        } else if (dateStatus.equalsIgnoreCase(CONSTANT.ON_BEYOND)) {
                            fillInValidIlpDetails2(detailsObj, false);
                        } else if (dateStatus.equalsIgnoreCase(CONSTANT.ON_ADVANCE)) {
                            fillInValidIlpDetails2(detailsObj, true);
                        } else if (dateStatus.equalsIgnoreCase(CONSTANT.NOT_IN_RANGE)) {
                            fillInValidIlpDetails2(detailsObj);
                        }

                    } else {
                        invalidQrLayout.setVisibility(LinearLayout.VISIBLE);
                    }
                } else {
                    invalidQrLayout.setVisibility(LinearLayout.VISIBLE);
                }
            } catch (Exception e) {
                // Any JSON access error, such as a missing details object or date field, shows the
                // unreadable-code panel.
                invalidQrLayout.setVisibility(LinearLayout.VISIBLE);
            }
        } else {

            /*

                Old Encrypted permit

             */

            try {
                // Used for text that is neither XML nor JSON. A null result from decrypt is
                // treated as an unreadable code, while an exception only produces the Invalid
                // Ticket toast.
                String decryptedText = AESEncryption.decrypt(response, "<SECRET_KEY>");
                if (decryptedText == null) {
                    invalidQrLayout.setVisibility(LinearLayout.VISIBLE);
                } else {
                    // The decrypted JSON uses short keys, dt for details and vfd and vtd for the
                    // dates, which the fillValidIlpDetails and fillInValidIlpDetails methods
                    // expect.
                    JSONObject checkObj = new JSONObject(decryptedText);
                    JSONObject detailsObj = checkObj.getJSONObject("dt");
                    String dateStatus = validateDate(detailsObj.getString("vfd"), detailsObj.getString("vtd"));
                    if (dateStatus.equalsIgnoreCase(CONSTANT.ON_DATE)) {
                        fillValidIlpDetails(detailsObj);
                    } else if (dateStatus.equalsIgnoreCase(CONSTANT.ON_BEYOND)) {
                        fillInValidIlpDetails(detailsObj, false);
                    } else if (dateStatus.equalsIgnoreCase(CONSTANT.ON_ADVANCE)) {
                        fillInValidIlpDetails(detailsObj, true);
                    } else if (dateStatus.equalsIgnoreCase(CONSTANT.NOT_IN_RANGE)) {
                        fillInValidIlpDetails(detailsObj);
                    }
                }
                Log.d("response", " :: " + decryptedText);
            } catch (Exception e) {
                Log.d("XXXXX", e.toString());
                Toast.makeText(this, "Invalid Ticket", Toast.LENGTH_SHORT).show();
            }
        }

    }

    /**
     * Returns a CONSTANT status describing today's date against an inclusive dd-MM-yyyy range.
     * Both ends count as valid. For a range from the 10th to the 20th of a month, the 10th and the
     * 20th give ON_DATE, the 9th gives ON_ADVANCE and the 21st gives ON_BEYOND. If either string
     * fails to parse, the initial value is returned unchanged and the callers' equality checks
     * decide what is shown.
     */
    public String validateDate(String validFrom, String validTill) {
        String dateStatus = "";

        try {
            // Define the date format
            DateTimeFormatter formatter = DateTimeFormatter.ofPattern("dd-MM-yyyy");

            // Parse the input dates
            LocalDate startDate = LocalDate.parse(validFrom, formatter);
            LocalDate endDate = LocalDate.parse(validTill, formatter);

            // Get today's date
            LocalDate today = LocalDate.now();

            // Check if today's date is within the range
            if ((today.isEqual(startDate) || today.isAfter(startDate)) &&
                    (today.isEqual(endDate) || today.isBefore(endDate))) {
                // The inclusive range test runs first, so a scan on the start or end day never
                // reaches the early or expired branches.
                System.out.println("Today's date is within the range.");
                dateStatus = CONSTANT.ON_DATE;
            } else if (today.isBefore(startDate)) {
                System.out.println("Today's date is before the start date (beyond).");
                dateStatus = CONSTANT.ON_ADVANCE;
            } else if (today.isAfter(endDate)) {
                System.out.println("Today's date is after the end date (advance).");
                dateStatus = CONSTANT.ON_BEYOND;
            } else {
                System.out.println("Today's date is not within the range.");
                dateStatus = CONSTANT.NOT_IN_RANGE;
            }
        } catch (Exception e) {

        }

        return dateStatus;
    }


    /**
     * Fills the valid panel from the decrypted short-key format. The first applicant goes into the
     * primary views and each further applicant into a new card under applicantContainer. Then come
     * the application id, dates, check gates and districts, and finally the photo request. The
     * first try block re-shows the applicant containers, which fillValidIlpDetails2 hides, so an
     * earlier scan's visibility does not carry over.
     */
    public void fillValidIlpDetails(JSONObject jsonObject) {
        try {
            LinearLayout primaryApplicantContainer = validIlpLayout.findViewById(R.id.primaryApplicantContainer);
            LinearLayout otherApplicantContainer = validIlpLayout.findViewById(R.id.otherApplicantContainer);
            primaryApplicantContainer.setVisibility(LinearLayout.VISIBLE);
            otherApplicantContainer.setVisibility(LinearLayout.VISIBLE);
        } catch (Exception e) {

        }
        try {
            validIlpLayout.setVisibility(LinearLayout.VISIBLE);
            // An exception anywhere in this block stops the fill part way, leaving earlier fields
            // set; loadPhotoList is the last step, so photos are only requested when every field
            // was read.
            JSONArray applicantList = jsonObject.getJSONArray("aplnts");
            for (int i = 0; i < applicantList.length(); i++) {
                JSONObject applicantObj = applicantList.getJSONObject(i);
                if (i == 0) {
                    TextView permitNo = validIlpLayout.findViewById(R.id.permitNo);
                    TextView applicantName = validIlpLayout.findViewById(R.id.primaryApplicant);
                    permitNo.setText(applicantObj.getString("permitNo"));
                    applicantName.setText(applicantObj.getString("applicantName"));
                } else {
                    // The panel is passed only for layout parameters (attach is false) and the
                    // card is then added to applicantContainer; with a single applicant no cards
                    // are added.
                    View cardView = inflater.inflate(R.layout.visitor_card, validIlpLayout, false);
                    TextView applicantNameVW = cardView.findViewById(R.id.applicantName);
                    TextView applicantNoVW = cardView.findViewById(R.id.applicantNo);
                    applicantNameVW.setText(applicantObj.getString("applicantName"));
                    applicantNoVW.setText(applicantObj.getString("permitNo"));
                    applicantContainer.addView(cardView);
                }
            }
            TextView primaryApplicantNo = validIlpLayout.findViewById(R.id.primaryApplicantNo);
            // The application id is shown with a fixed suffix and is also the appID query value in
            // loadPhotoList.
            primaryApplicantNo.setText(jsonObject.getString("aplnid") + " (Application Id)");
            TextView TValidDtFrm = validIlpLayout.findViewById(R.id.validFrom);
            TValidDtFrm.setText(jsonObject.getString("vfd"));
            TextView TValidDtTo = validIlpLayout.findViewById(R.id.validTo);
            TValidDtTo.setText(jsonObject.getString("vtd"));
            TextView checkGates = validIlpLayout.findViewById(R.id.checkGates);
            checkGates.setText(jsonObject.getString("cgt"));
            TextView districts = validIlpLayout.findViewById(R.id.districts);
            districts.setText(jsonObject.getString("dist"));
            loadPhotoList(jsonObject);
        } catch (Exception e) {
            Log.d("FillValidIlpDetails ", e.toString());
        }
    }

    /**
     * Shows the early-or-expired panel for the short-key format: isEarly picks which status card
     * is visible and the generic invalid card is hidden. The same two dates are written to three
     * pairs of view ids in this panel, so each visible card and the detail section show them.
     */
    public void fillInValidIlpDetails(JSONObject jsonObject, boolean isEarly) {
        try {
            invalidIlpLayout.setVisibility(LinearLayout.VISIBLE);
            LinearLayout invalidCard = invalidIlpLayout.findViewById(R.id.invalidCard);
            invalidCard.setVisibility(LinearLayout.GONE);
            LinearLayout earlyCard = invalidIlpLayout.findViewById(R.id.earlyCard);
            LinearLayout expiredCard = invalidIlpLayout.findViewById(R.id.expCard);
            if (isEarly) {
                earlyCard.setVisibility(LinearLayout.VISIBLE);
                expiredCard.setVisibility(LinearLayout.GONE);
            } else {
                earlyCard.setVisibility(LinearLayout.GONE);
                expiredCard.setVisibility(LinearLayout.VISIBLE);
            }

            JSONArray applicantList = jsonObject.getJSONArray("aplnts");
            for (int i = 0; i < applicantList.length(); i++) {
                JSONObject applicantObj = applicantList.getJSONObject(i);
                if (i == 0) {
                    TextView permitNo = invalidIlpLayout.findViewById(R.id.permitNo);
                    TextView applicantName = invalidIlpLayout.findViewById(R.id.primaryApplicant);
                    permitNo.setText(applicantObj.getString("permitNo"));
                    applicantName.setText(applicantObj.getString("applicantName"));

                } else {
                    // Cards for this panel go to applicantContainerInvalid, separate from the
                    // valid panel's container.
                    View cardView = inflater.inflate(R.layout.visitor_card, invalidIlpLayout, false);
                    TextView applicantNameVW = cardView.findViewById(R.id.applicantName);
                    TextView applicantNoVW = cardView.findViewById(R.id.applicantNo);
                    applicantNameVW.setText(applicantObj.getString("applicantName"));
                    applicantNoVW.setText(applicantObj.getString("permitNo"));
                    applicantContainerInvalid.addView(cardView);
                }
            }
            TextView primaryApplicantNo = invalidIlpLayout.findViewById(R.id.primaryApplicantNo);
            primaryApplicantNo.setText(jsonObject.getString("aplnid") + " (Application Id)");
            TextView TValidDtFrm = invalidIlpLayout.findViewById(R.id.validDateFrom);
            TValidDtFrm.setText(jsonObject.getString("vfd"));
            TextView TValidDtTo = invalidIlpLayout.findViewById(R.id.validDatTo);
            TValidDtTo.setText(jsonObject.getString("vtd"));

            TextView validDatFrm = invalidIlpLayout.findViewById(R.id.validDatFrm);
            validDatFrm.setText(jsonObject.getString("vfd"));
            TextView validDatTu = invalidIlpLayout.findViewById(R.id.validDatTu);
            validDatTu.setText(jsonObject.getString("vtd"));


            TextView TValidFrm = invalidIlpLayout.findViewById(R.id.validFrom);
            TValidFrm.setText(jsonObject.getString("vfd"));
            TextView TValidTo = invalidIlpLayout.findViewById(R.id.validTo);
            TValidTo.setText(jsonObject.getString("vtd"));


            TextView checkGates = invalidIlpLayout.findViewById(R.id.checkGates);
            checkGates.setText(jsonObject.getString("cgt"));
            TextView districts = invalidIlpLayout.findViewById(R.id.districts);
            districts.setText(jsonObject.getString("dist"));
            loadPhotoList(jsonObject);
        } catch (Exception e) {
            Log.d("FillValidIlpDetails ", e.toString());
        }
    }

    /**
     * Used for NOT_IN_RANGE: shows only the generic invalid card plus dates, gates and districts,
     * blanks the permit number, and neither lists applicants nor requests photos.
     */
    public void fillInValidIlpDetails(JSONObject jsonObject) {
        try {
            invalidIlpLayout.setVisibility(LinearLayout.VISIBLE);
            LinearLayout invalidCard = invalidIlpLayout.findViewById(R.id.invalidCard);
            invalidCard.setVisibility(LinearLayout.VISIBLE);
            LinearLayout earlyCard = invalidIlpLayout.findViewById(R.id.earlyCard);
            LinearLayout expiredCard = invalidIlpLayout.findViewById(R.id.expCard);
            earlyCard.setVisibility(LinearLayout.GONE);
            expiredCard.setVisibility(LinearLayout.GONE);

            TextView permitNo = invalidIlpLayout.findViewById(R.id.permitNo);
            permitNo.setText("");
            TextView TValidFrm = invalidIlpLayout.findViewById(R.id.validFrom);
            TValidFrm.setText(jsonObject.getString("vfd"));
            TextView TValidTo = invalidIlpLayout.findViewById(R.id.validTo);
            TValidTo.setText(jsonObject.getString("vtd"));
            TextView checkGates = invalidIlpLayout.findViewById(R.id.checkGates);
            checkGates.setText(jsonObject.getString("cgt"));
            TextView districts = invalidIlpLayout.findViewById(R.id.districts);
            districts.setText(jsonObject.getString("dist"));

        } catch (Exception e) {
            Log.d("FillValidIlpDetails ", e.toString());
        }
    }

    /**
     * Requests the applicant photo list for the short-key format, with the path from pht and the
     * id from aplnid. A fresh RequestQueue is created per call and stopped in both the success and
     * error callbacks, so its threads end after the single request. Volley delivers these
     * callbacks on the main thread, which lets onResponse add views directly.
     */
    public void loadPhotoList(JSONObject jsonObject) {
        try {
            // Example: a pht of p/list and an aplnid of 42 give baseUrl followed by
            // p/list?appID=42; neither value is URL-encoded.
            String REQUEST_URL = baseUrl + jsonObject.getString("pht") + "?appID=" + jsonObject.getString("aplnid");
            RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
            // JSON request
            Log.d("Img url ", REQUEST_URL);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.GET, REQUEST_URL, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Handle the JSON response here
                            Log.d("responseImg", response.toString());
                            queue.stop();
                            try {
                                // A response without an applicants array throws here and no photos
                                // are shown.
                                JSONArray applicantArray = response.getJSONArray("applicants");
                                loadPhotos(applicantArray);
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Handle error here
                            Log.d("responseImg", String.valueOf(error.getMessage()));
                            queue.stop();
                        }
                    });
            // Add the request to the RequestQueue
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
            Log.d("responseImg", e.toString());
        }

    }

    /**
     * Reveals the photo heading and, for each applicant, inflates an image card with the name and
     * hands the image URL to Picasso, which loads it asynchronously into the card's ImageView.
     * Cards are appended to photoList, which initializedLayout empties before the next scan. An
     * exception stops the loop and leaves the cards already added in place.
     */
    public void loadPhotos(JSONArray applicantArray) {
        try {
            TextView applicantsPhotoVW = findViewById(R.id.visitorPhoto);
            applicantsPhotoVW.setVisibility(TextView.VISIBLE);
            for (int i = 0; i < applicantArray.length(); i++) {
                JSONObject applicantObj = applicantArray.getJSONObject(i);
                View cardView = inflater.inflate(R.layout.visitor_image_card, photoParentContainer, false);
                TextView applicantNameVW = cardView.findViewById(R.id.applicantName);
                applicantNameVW.setText(applicantObj.getString("applicantName"));
                // Example: a file name of a.jpg yields imageBaseUrl immediately followed by a.jpg.
                String url = imageBaseUrl + applicantObj.getString("applicantPhotoFilename");
                Picasso.get().load(url).into((ImageView) cardView.findViewById(R.id.photo));
                photoList.addView(cardView);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Requests a download of the scanner module with a listener that reports progress. If Play
     * services reports the module was already installed, the success callback starts the scan
     * directly; otherwise the listener starts it when the install reaches STATE_COMPLETED.
     */
    private void moduleInstall() {
        ModuleInstallProgressListener listener = new ModuleInstallProgressListener();
        GmsBarcodeScanner gmsBarcodeScanner = GmsBarcodeScanning.getClient(getApplicationContext());

        ModuleInstallRequest moduleInstallRequest =
                ModuleInstallRequest.newBuilder()
                        .addApi(gmsBarcodeScanner)
                        .setListener(listener)
                        .build();

        moduleInstallClient
                .installModules(moduleInstallRequest)
                .addOnSuccessListener(
                        response -> {
                            // When the module still has to be downloaded this branch does nothing,
                            // and scanning waits for the listener.
                            if (response.areModulesAlreadyInstalled()) {
                                // Modules are already installed when the request is sent.
                                initGoogleScanner();
                            }
                        })
                .addOnFailureListener(
                        e -> {
                            Toast.makeText(this, "Scanner not available", Toast.LENGTH_SHORT).show();
                        });
    }

    /**
     * Converts byte counts into a 0 to 100 value for progressBar and, on any final state,
     * unregisters itself; only a completed install starts the scanner, so a cancelled or failed
     * download leaves the screen idle with no message.
     */
    final class ModuleInstallProgressListener implements InstallStatusListener {
        @Override
        public void onInstallStatusUpdated(ModuleInstallStatusUpdate update) {
            // Progress info is only set when modules are in the progress of downloading.
            ModuleInstallStatusUpdate.ProgressInfo progressInfo = update.getProgressInfo();

            if (progressInfo != null) {
                // The long byte count is multiplied before dividing, so the integer percentage is
                // not truncated early; for 2,500,000 of 10,000,000 bytes it is 250,000,000 /
                // 10,000,000 = 25.
                int progress =
                        (int) (progressInfo.getBytesDownloaded() * 100 / progressInfo.getTotalBytesToDownload());
                // Set the progress for a progress bar.
                progressBar.setProgress(progress);
            }

            if (isTerminateState(update.getInstallState())) {
                // Unregistering stops further callbacks to this listener once its request has
                // finished.
                moduleInstallClient.unregisterListener(this);
                if (update.getInstallState() == ModuleInstallStatusUpdate.InstallState.STATE_COMPLETED) {
                    initGoogleScanner();
                }
            }
        }

        /**
         * Groups the completed, cancelled and failed states that the listener treats as final.
         */
        public boolean isTerminateState(int installState) {
            return installState == ModuleInstallStatusUpdate.InstallState.STATE_COMPLETED
                    || installState == ModuleInstallStatusUpdate.InstallState.STATE_CANCELED
                    || installState == ModuleInstallStatusUpdate.InstallState.STATE_FAILED;
        }
    }

    /**
     * Returns true only if the text parses as a well-formed XML document; configuration, parse and
     * I/O errors all map to false. JSON and other text fail to parse, which routes them to the
     * later branches of setResult.
     */
    public static boolean isValidXML(String xmlString) {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Reject DOCTYPE declarations where the parser supports it
            try {
                // With this feature on, documents containing a DOCTYPE declaration fail to parse.
                // A parser without the feature throws ParserConfigurationException, which is
                // ignored, so parsing proceeds with its defaults.
                factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
            } catch (ParserConfigurationException e) {
            }
            DocumentBuilder builder = factory.newDocumentBuilder();
            builder.parse(new InputSource(new StringReader(xmlString)));
            return true;
        } catch (ParserConfigurationException | SAXException | IOException e) {
            return false;
        }
    }

    /**
     * Parses with the same DOCTYPE setting as isValidXML and wraps the root's flattened children
     * under the root element's name. For example, a root ILPData with a Name child holding X
     * becomes {"ILPData":{"Name":"X"}}.
     */
    private JSONObject convertXMLToJson(String xml) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // Reject DOCTYPE declarations where the parser supports it
        try {
            factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
        } catch (ParserConfigurationException e) {
        }
        DocumentBuilder builder = factory.newDocumentBuilder();
        Document document = builder.parse(new InputSource(new StringReader(xml)));

        // normalize merges adjacent text nodes in the tree before the children are read.
        document.getDocumentElement().normalize();
        Element rootElement = document.getDocumentElement();
        JSONObject jsonObject = new JSONObject();

        jsonObject.put(rootElement.getNodeName(), elementToJson(rootElement));
        return jsonObject;
    }

    /**
     * Flattens one level: every direct child element becomes a key holding its full text content,
     * so a grandchild's text is merged into its parent's string and attributes are ignored. A
     * repeated element name overwrites the earlier value because JSONObject.put replaces existing
     * keys. Text and comment nodes directly under the element are skipped.
     */
    private JSONObject elementToJson(Element element) {
        JSONObject jsonObject = new JSONObject();
        try {
            NodeList childNodes = element.getChildNodes();
            for (int i = 0; i < childNodes.getLength(); i++) {
                Node node = childNodes.item(i);
                if (node.getNodeType() == Node.ELEMENT_NODE) {
                    Element childElement = (Element) node;
                    jsonObject.put(childElement.getNodeName(), childElement.getTextContent());
                }
            }
        } catch (Exception e) {
        }

        return jsonObject;
    }

    /**
     * Fills the valid panel for an old XML permit, which carries one applicant. The permit number
     * appears both as the permit number and in the application-id line, and the other-applicant
     * section is hidden.
     */
    public void fillValidIlpOldDetails(JSONObject jsonObject) {
        try {
            validIlpLayout.setVisibility(LinearLayout.VISIBLE);
            TextView permitNo = validIlpLayout.findViewById(R.id.permitNo);
            TextView applicantName = validIlpLayout.findViewById(R.id.primaryApplicant);
            permitNo.setText(jsonObject.getString("permitNumber"));
            applicantName.setText(jsonObject.getString("Name"));
            TextView primaryApplicantNo = validIlpLayout.findViewById(R.id.primaryApplicantNo);
            primaryApplicantNo.setText(jsonObject.getString("permitNumber"));
            TextView TValidDtFrm = validIlpLayout.findViewById(R.id.validFrom);
            TValidDtFrm.setText(jsonObject.getString("valid_form"));
            TextView TValidDtTo = validIlpLayout.findViewById(R.id.validTo);
            TValidDtTo.setText(jsonObject.getString("valid_to"));
            TextView checkGates = validIlpLayout.findViewById(R.id.checkGates);
            checkGates.setText(jsonObject.getString("check_gate"));
            TextView districts = validIlpLayout.findViewById(R.id.districts);
            districts.setText(jsonObject.getString("District"));
            applicantName.setText(jsonObject.getString("Name"));
            LinearLayout otherApplicantContainer = validIlpLayout.findViewById(R.id.otherApplicantContainer);
            otherApplicantContainer.setVisibility(LinearLayout.GONE);
        } catch (Exception e) {
            Log.d("FillValidIlpDetails ", e.toString());
        }
    }

    /**
     * Returns true when org.json accepts the text as a JSON object; a JSON array or any other text
     * returns false.
     */
    private boolean isJsonObject(String jsonString) {
        try {
            new JSONObject(jsonString);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Fills the valid panel for the checksummed JSON format using long key names. Unlike
     * fillValidIlpDetails, it hides the primary and other-applicant containers, hides the
     * application-id line when applicationId is absent, and requests photos only when photosUrl is
     * present.
     */
    public void fillValidIlpDetails2(JSONObject jsonObject) {
        try {
            LinearLayout primaryApplicantContainer = validIlpLayout.findViewById(R.id.primaryApplicantContainer);
            LinearLayout otherApplicantContainer = validIlpLayout.findViewById(R.id.otherApplicantContainer);
            primaryApplicantContainer.setVisibility(LinearLayout.GONE);
            otherApplicantContainer.setVisibility(LinearLayout.GONE);
        } catch (Exception e) {

        }
        try {
            validIlpLayout.setVisibility(LinearLayout.VISIBLE);
            JSONArray applicantList = jsonObject.getJSONArray("applicants");
            for (int i = 0; i < applicantList.length(); i++) {
                JSONObject applicantObj = applicantList.getJSONObject(i);
                if (i == 0) {
                    TextView permitNo = validIlpLayout.findViewById(R.id.permitNo);
                    TextView applicantName = validIlpLayout.findViewById(R.id.primaryApplicant);
                    permitNo.setText(applicantObj.getString("permitNo"));
                    applicantName.setText(applicantObj.getString("applicantName"));
                } else {
                    View cardView = inflater.inflate(R.layout.visitor_card, validIlpLayout, false);
                    TextView applicantNameVW = cardView.findViewById(R.id.applicantName);
                    TextView applicantNoVW = cardView.findViewById(R.id.applicantNo);
                    applicantNameVW.setText(applicantObj.getString("applicantName"));
                    applicantNoVW.setText(applicantObj.getString("permitNo"));
                    applicantContainer.addView(cardView);
                }
            }
            if (jsonObject.has("applicationId")) {
                TextView primaryApplicantNo = validIlpLayout.findViewById(R.id.primaryApplicantNo);
                primaryApplicantNo.setText(jsonObject.getString("applicationId") + " (Application Id)");
            } else {
                TextView primaryApplicantNo = validIlpLayout.findViewById(R.id.primaryApplicantNo);
                primaryApplicantNo.setVisibility(TextView.GONE);
            }

            TextView TValidDtFrm = validIlpLayout.findViewById(R.id.validFrom);
            TValidDtFrm.setText(jsonObject.getString("validFromDate"));
            TextView TValidDtTo = validIlpLayout.findViewById(R.id.validTo);
            TValidDtTo.setText(jsonObject.getString("validToDate"));
            TextView checkGates = validIlpLayout.findViewById(R.id.checkGates);
            checkGates.setText(jsonObject.getString("checkGate"));
            TextView districts = validIlpLayout.findViewById(R.id.districts);
            districts.setText(jsonObject.getString("district"));
            // Photos need both photosUrl and applicationId; a missing applicationId makes
            // loadPhotoList2 throw inside its own catch, so no request is sent.
            if (jsonObject.has("photosUrl")) {
                loadPhotoList2(jsonObject);
            }

        } catch (Exception e) {
            Log.d("FillValidIlpDetails ", e.toString());
        }
    }

    /**
     * Early-or-expired counterpart of fillValidIlpDetails2. isEarly chooses the status card, the
     * dates go to the three pairs of date views, and photos are requested only when photosUrl is
     * present.
     */
    public void fillInValidIlpDetails2(JSONObject jsonObject, boolean isEarly) {
        try {
            invalidIlpLayout.setVisibility(LinearLayout.VISIBLE);
            LinearLayout invalidCard = invalidIlpLayout.findViewById(R.id.invalidCard);
            invalidCard.setVisibility(LinearLayout.GONE);
            LinearLayout earlyCard = invalidIlpLayout.findViewById(R.id.earlyCard);
            LinearLayout expiredCard = invalidIlpLayout.findViewById(R.id.expCard);
            if (isEarly) {
                earlyCard.setVisibility(LinearLayout.VISIBLE);
                expiredCard.setVisibility(LinearLayout.GONE);
            }else {
                earlyCard.setVisibility(LinearLayout.GONE);
                expiredCard.setVisibility(LinearLayout.VISIBLE);
            }

            JSONArray applicantList = jsonObject.getJSONArray("applicants");
            for (int i = 0; i < applicantList.length(); i++) {
                JSONObject applicantObj = applicantList.getJSONObject(i);
                if (i == 0) {
                    TextView permitNo = invalidIlpLayout.findViewById(R.id.permitNo);
                    TextView applicantName = invalidIlpLayout.findViewById(R.id.primaryApplicant);
                    permitNo.setText(applicantObj.getString("permitNo"));
                    applicantName.setText(applicantObj.getString("applicantName"));

                } else {
                    View cardView = inflater.inflate(R.layout.visitor_card, invalidIlpLayout, false);
                    TextView applicantNameVW = cardView.findViewById(R.id.applicantName);
                    TextView applicantNoVW = cardView.findViewById(R.id.applicantNo);
                    applicantNameVW.setText(applicantObj.getString("applicantName"));
                    applicantNoVW.setText(applicantObj.getString("permitNo"));
                    applicantContainerInvalid.addView(cardView);
                }
            }
            if (jsonObject.has("applicationId")) {
                TextView primaryApplicantNo = invalidIlpLayout.findViewById(R.id.primaryApplicantNo);
                primaryApplicantNo.setText(jsonObject.getString("applicationId") + " (Application Id)");
            } else {
                TextView primaryApplicantNo = invalidIlpLayout.findViewById(R.id.primaryApplicantNo);
                primaryApplicantNo.setVisibility(TextView.GONE);
            }

            TextView TValidDtFrm = invalidIlpLayout.findViewById(R.id.validDateFrom);
            TValidDtFrm.setText(jsonObject.getString("validFromDate"));
            TextView TValidDtTo = invalidIlpLayout.findViewById(R.id.validDatTo);
            TValidDtTo.setText(jsonObject.getString("validToDate"));

            TextView validDatFrm = invalidIlpLayout.findViewById(R.id.validDatFrm);
            validDatFrm.setText(jsonObject.getString("validFromDate"));
            TextView validDatTu = invalidIlpLayout.findViewById(R.id.validDatTu);
            validDatTu.setText(jsonObject.getString("validToDate"));


            TextView TValidFrm = invalidIlpLayout.findViewById(R.id.validFrom);
            TValidFrm.setText(jsonObject.getString("validFromDate"));
            TextView TValidTo = invalidIlpLayout.findViewById(R.id.validTo);
            TValidTo.setText(jsonObject.getString("validToDate"));


            TextView checkGates = invalidIlpLayout.findViewById(R.id.checkGates);
            checkGates.setText(jsonObject.getString("checkGate"));
            TextView districts = invalidIlpLayout.findViewById(R.id.districts);
            districts.setText(jsonObject.getString("district"));
            if (jsonObject.has("photosUrl")) {
                loadPhotoList2(jsonObject);
            }
        } catch (Exception e) {
            Log.d("FillValidIlpDetails ", e.toString());
        }
    }

    /**
     * Generic invalid card for the JSON format under NOT_IN_RANGE: blanks the permit number and
     * shows dates, gate and district, without applicants or photos.
     */
    public void fillInValidIlpDetails2(JSONObject jsonObject) {
        try {
            invalidIlpLayout.setVisibility(LinearLayout.VISIBLE);
            LinearLayout invalidCard = invalidIlpLayout.findViewById(R.id.invalidCard);
            invalidCard.setVisibility(LinearLayout.VISIBLE);
            LinearLayout earlyCard = invalidIlpLayout.findViewById(R.id.earlyCard);
            LinearLayout expiredCard = invalidIlpLayout.findViewById(R.id.expCard);
            earlyCard.setVisibility(LinearLayout.GONE);
            expiredCard.setVisibility(LinearLayout.GONE);

            TextView permitNo = invalidIlpLayout.findViewById(R.id.permitNo);
            permitNo.setText("");
            TextView TValidFrm = invalidIlpLayout.findViewById(R.id.validFrom);
            TValidFrm.setText(jsonObject.getString("validFromDate"));
            TextView TValidTo = invalidIlpLayout.findViewById(R.id.validTo);
            TValidTo.setText(jsonObject.getString("validToDate"));
            TextView checkGates = invalidIlpLayout.findViewById(R.id.checkGates);
            checkGates.setText(jsonObject.getString("checkGate"));
            TextView districts = invalidIlpLayout.findViewById(R.id.districts);
            districts.setText(jsonObject.getString("district"));

        } catch (Exception e) {
            Log.d("FillValidIlpDetails ", e.toString());
        }
    }

    /**
     * Same request flow as loadPhotoList, but the path comes from photosUrl and the id from
     * applicationId; the response's applicants array goes to the same loadPhotos.
     */
    public void loadPhotoList2(JSONObject jsonObject) {
        try {
            String REQUEST_URL = baseUrl + jsonObject.getString("photosUrl") + "?appID=" + jsonObject.getString("applicationId");
            RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
            // JSON request
            Log.d("Img url ", REQUEST_URL);
            JsonObjectRequest jsonObjectRequest = new JsonObjectRequest
                    (Request.Method.GET, REQUEST_URL, null, new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            // Handle the JSON response here
                            Log.d("responseImg", response.toString());
                            // Stopping the queue inside the callback ends its dispatcher threads
                            // once this single response is handled.
                            queue.stop();
                            try {
                                JSONArray applicantArray = response.getJSONArray("applicants");
                                loadPhotos(applicantArray);
                            } catch (Exception e) {
                            }
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            // Handle error here
                            Log.d("responseImg", String.valueOf(error.getMessage()));
                            queue.stop();
                        }
                    });
            // Add the request to the RequestQueue
            queue.add(jsonObjectRequest);
        } catch (Exception e) {
            Log.d("responseImg", e.toString());
        }

    }

}
