/*
 * Screen for requesting a custom avatar: the user picks a graphic for each category over two form
 * pages, then pays for the avatar product before the request is sent. Each btn method starts a
 * graphic browse for one category and sets a matching flag. onActivityResult finds the set flag,
 * fills that field with the chosen graphic's name and image, and then clears all flags. submit
 * launches the purchase of the avatar SKU, and after the server accepts the upgrade,
 * HttpUpgradeAction calls the static applySubmit to read the fields and send them as a message to
 * the admin.
 */
package org.valtatix.sdk.activity.inappbilling;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.billingclient.api.SkuDetails;
import com.paphus.virtualdreamfriend.R;

import java.io.StringWriter;
import java.util.List;

import org.valtatix.sdk.activity.LibreActivity;
import org.valtatix.sdk.activity.LoginActivity;
import org.valtatix.sdk.activity.MainActivity;
import org.valtatix.sdk.activity.actions.HttpAvatarRequestAction;
import org.valtatix.sdk.activity.actions.HttpGetImageAction;
import org.valtatix.sdk.activity.actions.HttpGetInstancesAction;
import org.valtatix.sdk.activity.graphic.BrowseGraphicActivity;
import org.valtatix.sdk.config.BrowseConfig;
import org.valtatix.sdk.config.UserMessageConfig;

public class CustomAvatarActivity extends LibreActivity {

    /**
     * Static so that applySubmit can read them from HttpUpgradeAction without an instance. Each
     * onCreate overwrites them with the views of the newest screen.
     */
    private static EditText txtFace;
    private static EditText txtEyeColor;
    private static EditText txtHairColor;
    private static EditText txtHairStyle;
    private static EditText txtBody;
    private static EditText txtPose;
    private static EditText txtTop;
    private static EditText txtBottom;
    private static EditText txtShoes;
    private static EditText txtAccessories;
    private static EditText txtModel;

    /**
     * One flag per category, set by its button and cleared after every result. onActivityResult
     * checks them in a fixed order and fills only the first one that is set.
     */
    private boolean face = false;
    private boolean eyeColor = false;
    private boolean hairColor = false;
    private boolean hairStyle = false;
    private boolean body = false;
    private boolean pose = false;
    private boolean top = false;
    private boolean bottom = false;
    private boolean shoes = false;
    private boolean accessories = false;

    /**
     * The form's two pages. next shows page2 together with submit, and backButton reverses that.
     */
    private LinearLayout page1;
    private LinearLayout page2;
    private Button submit;
    private Button next;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without MainActivity.current the screen closes at once, and no views or product lists
        // are loaded.
        if (MainActivity.current == null) {
            this.finish();
        } else {
            setContentView(R.layout.activity_request_avatar);
            txtFace = findViewById(R.id.txtFace);
            txtEyeColor = findViewById(R.id.txtEyeColor);
            txtHairColor = findViewById(R.id.txtHairColor);
            txtHairStyle = findViewById(R.id.txtHairStyle);
            txtBody = findViewById(R.id.txtBody);
            txtPose = findViewById(R.id.txtPose);
            txtTop = findViewById(R.id.txtTop);
            txtBottom = findViewById(R.id.txtBottom);
            txtShoes = findViewById(R.id.txtShoes);
            txtAccessories = findViewById(R.id.txtAccessories);
            txtModel = findViewById(R.id.modelText);
            page1 = findViewById(R.id.page1);
            page2 = findViewById(R.id.page2);
            submit = findViewById(R.id.submitButton);
            next = findViewById(R.id.nextButton);
            // Requests product and subscription details early so that submit can find the avatar
            // SKU by the time the user presses it. Both queries are asynchronous and are skipped
            // when billing is not ready.
            MainActivity.billingManager.loadProducts();
            MainActivity.billingManager.loadSubscriptions();
        }
    }

    public void btnFace(View view){

        // Browses graphics of the Face category, sorted by connects this month and filtered by the
        // current content rating. Every btn method below repeats this pattern with a different
        // category.
        BrowseConfig config = new BrowseConfig();
        config.type = "Graphic";
        config.category = "Face";
        config.sort = "connects this month";
        config.contentRating = MainActivity.contentRating;

        HttpGetInstancesAction action = new HttpGetInstancesAction(this, config, false, true);

        action.execute();

        // The flag is set when the browse starts, before any result arrives, so onActivityResult
        // knows which field to fill.
        face = true;
    }

    /**
     * Same browse pattern as btnFace. Sets hairColor so the chosen graphic lands in txtHairColor.
     */
    public void btnHairColor(View view){

        BrowseConfig config = new BrowseConfig();
        config.type = "Graphic";
        config.category = "Hair Color";
        config.sort = "connects this month";
        config.contentRating = MainActivity.contentRating;

        HttpGetInstancesAction action = new HttpGetInstancesAction(this, config, false, true);

        action.execute();

        hairColor = true;
    }

    /**
     * Browses the Eyes category. Sets eyeColor so the result fills txtEyeColor.
     */
    public void btnEyeColor(View view){

        BrowseConfig config = new BrowseConfig();
        config.type = "Graphic";
        config.category = "Eyes";
        config.sort = "connects this month";
        config.contentRating = MainActivity.contentRating;

        HttpGetInstancesAction action = new HttpGetInstancesAction(this, config, false, true);

        action.execute();

        eyeColor = true;
    }

    public void btnHairStyle(View view){

        BrowseConfig config = new BrowseConfig();
        config.type = "Graphic";
        config.category = "Hair Style";
        config.sort = "connects this month";
        config.contentRating = MainActivity.contentRating;

        HttpGetInstancesAction action = new HttpGetInstancesAction(this, config, false, true);

        action.execute();

        hairStyle = true;
    }

    /**
     * Browses the Top category. Sets top so the result fills txtTop.
     */
    public void btnTop(View view){

        BrowseConfig config = new BrowseConfig();
        config.type = "Graphic";
        config.category = "Top";
        config.sort = "connects this month";
        config.contentRating = MainActivity.contentRating;

        HttpGetInstancesAction action = new HttpGetInstancesAction(this, config, false, true);

        action.execute();

        top = true;
    }

    public void btnBottom(View view){

        BrowseConfig config = new BrowseConfig();
        config.type = "Graphic";
        config.category = "Bottom";
        config.sort = "connects this month";
        config.contentRating = MainActivity.contentRating;

        HttpGetInstancesAction action = new HttpGetInstancesAction(this, config, false, true);

        action.execute();

        bottom = true;
    }

    public void btnPose(View view){

        BrowseConfig config = new BrowseConfig();
        config.type = "Graphic";
        config.category = "Pose";
        config.sort = "connects this month";
        config.contentRating = MainActivity.contentRating;

        HttpGetInstancesAction action = new HttpGetInstancesAction(this, config, false, true);

        action.execute();

        pose = true;
    }

    public void btnBody(View view){

        BrowseConfig config = new BrowseConfig();
        config.type = "Graphic";
        config.category = "Body";
        config.sort = "connects this month";
        config.contentRating = MainActivity.contentRating;

        HttpGetInstancesAction action = new HttpGetInstancesAction(this, config, false, true);

        action.execute();

        body = true;
    }

    public void btnShoes(View view){

        BrowseConfig config = new BrowseConfig();
        config.type = "Graphic";
        config.category = "Shoes";
        config.sort = "connects this month";
        config.contentRating = MainActivity.contentRating;

        HttpGetInstancesAction action = new HttpGetInstancesAction(this, config, false, true);

        action.execute();

        shoes = true;
    }

    /**
     * Browses the Accessories category. Sets accessories so the result fills txtAccessories.
     */
    public void btnAccessories(View view){

        BrowseConfig config = new BrowseConfig();
        config.type = "Graphic";
        config.category = "Accessories";
        config.sort = "connects this month";
        config.contentRating = MainActivity.contentRating;

        HttpGetInstancesAction action = new HttpGetInstancesAction(this, config, false, true);

        action.execute();

        accessories = true;
    }

    /**
     * Starts the avatar purchase only after product details have loaded. A null list returns
     * without any message, and a list without the avatar SKU does nothing.
     */
    public void submit(View view){
        try {
            System.out.println("---------------- AVATAR ----------------");
            List<SkuDetails> products = MainActivity.billingManager.getProducts();
            if (products == null) {return;}
            for (SkuDetails details: products){
                if (details.getSku().equals("virtualdreamfriend.avatar")){
                    // The "Avatar" label is passed on to UpgradeActivity.upgrade. In
                    // BillingManager, an upgradeType of exactly "Avatar" is what keeps a purchase
                    // out of the subscription branch.
                    UpgradeActivity.upgrade(this, details, "Avatar");
                }
            }

        } catch (Exception ex) {
            // An exception while starting the purchase is handled only when no user is signed in,
            // by offering a dialog that opens the login screen. When a user is present, the
            // exception is dropped.
            if (MainActivity.user == null) {
                final AlertDialog builder = new AlertDialog.Builder(this).create();
                builder.setMessage(getApplicationContext().getString(R.string.signInFirst));
                builder.setButton(DialogInterface.BUTTON_NEUTRAL, "OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        Intent i = new Intent(CustomAvatarActivity.this, LoginActivity.class);
                        startActivity(i);
                    }
                });
                builder.show();
            }
        }
    }

    /**
     * Builds a plain-text message with one "name: value" line per field and the comments last on
     * their own lines, for example "model: A" followed by a newline. It reads the static fields
     * and looks up the email and comments views in ctx, so ctx must be showing this layout and
     * MainActivity.user must be set.
     */
    public static void applySubmit(Activity ctx) {

        StringWriter writer = new StringWriter();
        writer.write("user: " + MainActivity.user.user + "\n");
        writer.write("model: " + txtModel.getText().toString() + "\n");
        writer.write("face: " + txtFace.getText().toString() + "\n");
        writer.write("eyeColor: " + txtEyeColor.getText().toString() + "\n");
        writer.write("hairColor: " + txtHairColor.getText().toString() + "\n");
        writer.write("hairStyle: " + txtHairStyle.getText().toString() + "\n");
        writer.write("body: " + txtBody.getText().toString() + "\n");
        writer.write("top: " + txtTop.getText().toString() + "\n");
        writer.write("bottom: " + txtBottom.getText().toString() + "\n");
        writer.write("shoes: " + txtShoes.getText().toString() + "\n");
        writer.write("accessories: " + txtAccessories.getText().toString() + "\n");
        writer.write("pose: " + txtPose.getText().toString() + "\n");
        EditText field = ctx.findViewById(R.id.emailText);
        writer.write("email: " + field.getText().toString() + "\n");
        field = ctx.findViewById(R.id.commentsText);
        writer.write("comments:\n" + field.getText().toString() + "\n");

        UserMessageConfig config = new UserMessageConfig();
        config.target = "admin";
        // The subject joins a fixed label with MainActivity.prefix, and the message is sent to the
        // admin target.
        config.subject = "Avatar Request - " + MainActivity.prefix;
        config.message = writer.toString();

        HttpAvatarRequestAction action = new HttpAvatarRequestAction(ctx, config);
        action.execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A field is filled only for request code 1 with RESULT_OK and a selection made in
        // BrowseGraphicActivity. Every other result falls through to the flag reset.
        switch (requestCode) {
            case (1):
                if (resultCode == Activity.RESULT_OK) {
                    if (BrowseGraphicActivity.selected) {
                        // If more than one flag were set, the first in this order wins: face,
                        // eyeColor, hairColor, hairStyle, body, top, bottom, shoes, accessories,
                        // pose.
                        if (face) {
                            txtFace.setText(MainActivity.gInstance.name);
                            ImageView imgFace = findViewById(R.id.imgFace);
                            HttpGetImageAction.fetchImage(this, MainActivity.gInstance.avatar, imgFace);
                        } else if (eyeColor) {
                            txtEyeColor.setText(MainActivity.gInstance.name);
                            ImageView imgEyeColor = findViewById(R.id.imgEyeColor);
                            HttpGetImageAction.fetchImage(this, MainActivity.gInstance.avatar, imgEyeColor);
                        } else if (hairColor) {
                            txtHairColor.setText(MainActivity.gInstance.name);
                            ImageView imgHairColor = findViewById(R.id.imgHairColor);
                            HttpGetImageAction.fetchImage(this, MainActivity.gInstance.avatar, imgHairColor);
                        } else if (hairStyle) {
                            txtHairStyle.setText(MainActivity.gInstance.name);
                            ImageView imgHairStyle = findViewById(R.id.imgHairStyle);
                            HttpGetImageAction.fetchImage(this, MainActivity.gInstance.avatar, imgHairStyle);
                        } else if (body) {
                            txtBody.setText(MainActivity.gInstance.name);
                            ImageView imgBody = findViewById(R.id.imgBody);
                            HttpGetImageAction.fetchImage(this, MainActivity.gInstance.avatar, imgBody);
                        } else if (top) {
                            txtTop.setText(MainActivity.gInstance.name);
                            ImageView imgTop = findViewById(R.id.imgTop);
                            HttpGetImageAction.fetchImage(this, MainActivity.gInstance.avatar, imgTop);
                        } else if (bottom) {
                            txtBottom.setText(MainActivity.gInstance.name);
                            ImageView imgBottom = findViewById(R.id.imgBottom);
                            HttpGetImageAction.fetchImage(this, MainActivity.gInstance.avatar, imgBottom);
                        } else if (shoes) {
                            txtShoes.setText(MainActivity.gInstance.name);
                            ImageView imgShoes = findViewById(R.id.imgShoes);
                            HttpGetImageAction.fetchImage(this, MainActivity.gInstance.avatar, imgShoes);
                        } else if (accessories) {
                            txtAccessories.setText(MainActivity.gInstance.name);
                            ImageView imgAccessories = findViewById(R.id.imgAccessories);
                            HttpGetImageAction.fetchImage(this, MainActivity.gInstance.avatar, imgAccessories);
                        } else if (pose) {
                            txtPose.setText(MainActivity.gInstance.name);
                            ImageView imgPose = findViewById(R.id.imgPose);
                            HttpGetImageAction.fetchImage(this, MainActivity.gInstance.avatar, imgPose);
                        }

                        // Clearing the selection marker means a later result without a new
                        // selection fills nothing.
                        BrowseGraphicActivity.selected = false;
                    }
                }
        }

        // All flags are reset whatever the request code or result, so each browse fills at most
        // one field.
        face = false;
        eyeColor = false;
        hairColor = false;
        hairStyle = false;
        body = false;
        top = false;
        bottom = false;
        shoes = false;
        accessories = false;
        pose = false;

    }

    @Override
    public void backButton (View view) {
        // While page2 shows (page1 is gone), back returns to page1 instead of leaving the screen.
        // On page1 it falls back to the default behaviour.
        if (page1.getVisibility() == View.GONE) {
            page1.setVisibility(View.VISIBLE);
            page2.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            next.setVisibility(View.VISIBLE);
        } else {
            super.backButton(view);
        }
    }

    /**
     * Moves to page2 and swaps the next button for submit, so submit can only be pressed from
     * page2.
     */
    public void next (View view) {
        page1.setVisibility(View.GONE);
        page2.setVisibility(View.VISIBLE);
        submit.setVisibility(View.VISIBLE);
        next.setVisibility(View.GONE);
    }
}
