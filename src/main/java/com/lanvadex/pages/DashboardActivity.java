/*
 * Shows the dashboard screen, asks for camera access when it is created, and opens ScanActivity
 * from scanTicket. The camera request and its answer are linked by request code 100: onCreate asks
 * only when access is not yet granted, and onRequestPermissionsResult shows a toast if it is
 * refused. Before starting the scanner, scanTicket calls setResult, which sends a fixed JSON
 * payload through AESEncryption and back and logs both forms.
 */
package com.lanvadex.pages;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.lanvadex.R;
import com.lanvadex.utils.AESEncryption;

import org.json.JSONObject;

public class DashboardActivity extends AppCompatActivity {
    private static final int CAMERA_PERMISSION_REQUEST_CODE = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        try {
            // Asks only when access is not already granted, so a user who granted it is not
            // prompted again; the answer arrives later in onRequestPermissionsResult, not here.
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, CAMERA_PERMISSION_REQUEST_CODE);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == CAMERA_PERMISSION_REQUEST_CODE) {
            try {
                // An empty grantResults array means the request was interrupted, so it is treated
                // like a refusal and the toast still shows.
                if (!(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                    Toast.makeText(this, "Camera permission is required to use the camera", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * setResult runs synchronously before the scanner starts, and the intent carries no extras.
     */
    public void scanTicket(View view) {
        setResult("");
        Intent intent = new Intent(this,
                ScanActivity.class);
        startActivity(intent);
    }

    /**
     * Throws on every call, and nothing here catches it, so on the main thread the exception ends
     * the app process.
     */
    public void crashTest(View view) {
        throw new RuntimeException("Crash Test");
    }

    /**
     * The code argument reaches only the first log line; the payload encrypted below is always the
     * same JSON string.
     */
    public void setResult(String code){
        Log.d("response", " :: " + code);
        try {
            String jsonString = "{\"dt\":{\"cgt\":\"Khemin, Holongi, Gumto, Naharlagun Railway Station, Balemu, Bhalukpong\",\"aplnts\":[{\"applicantName\":\"Arjun Ramesh Kumar\",\"permitNo\":\"ILP-0000000000000000001\",\"aadharVoterEpic\":\"123456789012\"},{\"applicantName\":\"Meera Arjun Kumar\",\"permitNo\":\"ILP-0000000000000000002\",\"aadharVoterEpic\":\"123456789012A-46\"},{\"applicantName\":\"Anya Arjun Kumar\",\"permitNo\":\"ILP-0000000000000000003\",\"aadharVoterEpic\":\"123456789012A-39\"},{\"applicantName\":\"Tara Arjun Kumar\",\"permitNo\":\"ILP-0000000000000000004\",\"aadharVoterEpic\":\"123456789012M-92\"}],\"vfd\":\"11-05-2024\",\"vtd\":\"21-05-2024\",\"dist\":\"Lower Subansiri, Tawang\",\"pht\":\"getApplnPhotos\",\"aplnid\":\"00000001\"}}";
            String password = "YOUR_SECRET_KEY";
            // Encrypt the JSON string
            String encryptedString = AESEncryption.encrypt(new JSONObject(jsonString).toString(), password);
            // Decrypt the encrypted string
            String decryptedString = AESEncryption.decrypt(encryptedString, password);
            // encrypt and decrypt return null on failure rather than throwing, so these logs can
            // print null; the toast fires only for exceptions such as a JSONException from
            // parsing.
            Log.d("encCodeCode", " :: " + encryptedString);
            Log.d("decryptQrCode", " :: " + decryptedString);
        } catch (Exception e) {
            Log.d("XXXXX", e.toString());
            Toast.makeText(this, "Invalid Ticket", Toast.LENGTH_SHORT).show();
        }
    }
}
