/*
 * Displays one shop or restaurant entirely from intent extras, the ones
 * ShopsListBaseScreen.onClick fills in, and loads no list data of its own. onCreate binds the
 * views in widgetsInit first, because setUpFromIntent writes into those fields. Text sections are
 * hidden when their extra is null or empty, and the opening-hours rows are inflated one per day.
 * Each image extra is a server path that Glide loads while a progress view is shown.
 */
package no.ixsalio.osl.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.util.Linkify;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.statics.AppConstants;
import no.ixsalio.osl.ui.activities.base.OslActivity;
import no.ixsalio.osl.map.utils.GlideHelper;
import no.ixsalio.osl.utilities.TextViewUtils;
import no.ixsalio.osl.utilities.TypefaceUtils;
import no.ixsalio.osl.ws.ServerSetting;

public class ShopDetailsScreen extends OslActivity {
	private ImageView imageView1;
	private ImageView imageView2;
	private ImageView mapImageView;
	private TextView description;
	private LinearLayout workDaysLayout;
	private LinearLayout workTimesLayout;
	private ImageView logoImageView;

	private View mapImageLayout;
	private View image1Layout;
	private View image2Layout;
    private View logoImageLayout;

	private View logoProgressView;
    private View progressView1;
	private View progressView2;
	private View mapProgressView;
	private ImageView clockImg;
	private TextView phoneNumber;
	private ImageView phoneImg;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shop_details_screen);

		showBackButton();

		widgetsInit();

		setUpFromIntent(getIntent());
	}

	private void widgetsInit() {
        logoImageLayout = findViewById(R.id.shop_details_logo_frame);
		logoImageView = (ImageView)findViewById(R.id.shop_details_logo_image);
        logoProgressView = findViewById(R.id.shop_details_logo_progress);

        image1Layout = findViewById(R.id.shop_details_prod_one_frame);
		imageView1 = (ImageView)findViewById(R.id.shop_details_prod_one_image);
		progressView1 = findViewById(R.id.shop_details_prod_one_progress);

		image2Layout = findViewById(R.id.shop_details_prod_two_frame);
		imageView2 = (ImageView)findViewById(R.id.shop_details_prod_two_image);
		progressView2 = findViewById(R.id.shop_details_prod_two_progress);

		mapImageLayout = findViewById(R.id.shop_details_map_frame);
		mapImageView = (ImageView)findViewById(R.id.shop_details_map_image);
		mapProgressView = findViewById(R.id.shop_details_map_progress);

		description = (TextView)findViewById(R.id.shop_details_description);
		workDaysLayout = (LinearLayout)findViewById(R.id.shop_details_work_days_layout);
		workTimesLayout = (LinearLayout)findViewById(R.id.shop_details_work_times_layout);

		clockImg = (ImageView)findViewById(R.id.shop_details_clock_icon);
		phoneImg = (ImageView)findViewById(R.id.shop_details_phone_icon);
        phoneNumber = (TextView)findViewById(R.id.shop_details_screen_phone);
	}

	private void setUpFromIntent(Intent intent) {
		// The title extra is parsed as HTML, so markup or entities in a shop name are rendered
		// rather than shown literally.
		setTitle(Html.fromHtml(intent.getStringExtra(AppConstants.S_DS_TITLE)));

        String descriptionStr = intent.getStringExtra(AppConstants.S_DS_DESC);

        if (descriptionStr != null && descriptionStr.length() > 0) {
            description.setVisibility(View.VISIBLE);
            description.setText(descriptionStr);

        } else {
            description.setVisibility(View.GONE);
        }

        String phoneStr = intent.getStringExtra(AppConstants.S_DS_PHONENUMBER);
        if (phoneStr != null && phoneStr.length() > 0) {
            phoneImg.setVisibility(View.VISIBLE);
            phoneNumber.setVisibility(View.VISIBLE);
            phoneNumber.setText(phoneStr);

            // Linkify makes the shown number a tappable phone link.
            TextViewUtils.addLinksNoUnderline(phoneNumber, Linkify.PHONE_NUMBERS);

        } else {
            // Unlike the description, a missing phone number leaves the icon and text INVISIBLE,
            // so they still take up their space in the layout.
            phoneImg.setVisibility(View.INVISIBLE);
            phoneNumber.setVisibility(View.INVISIBLE);
        }

		String [] workDays = intent.getStringArrayExtra(AppConstants.S_DS_WORKDAYS);
        String [] workTimes = intent.getStringArrayExtra(AppConstants.S_DS_WORKTIME);

        // Only as many rows are built as both arrays can fill. For example, 3 days and 2 times
        // give workSize 2, and a missing array counts as 0, which hides the hours section.
        int workDaysSize = workDays == null ? 0 : workDays.length;
        int workTimesSize = workTimes == null ? 0 : workTimes.length;
        int workSize = Math.min(workDaysSize, workTimesSize);

        if (workSize > 0) {
            clockImg.setVisibility(View.VISIBLE);
            // Old rows are removed first so that child index i matches the row inflated in
            // iteration i. Each inflate with attachToRoot true appends one child, whose root is
            // then cast to TextView.
            workDaysLayout.removeAllViews();
            workTimesLayout.removeAllViews();

            LayoutInflater inflater = LayoutInflater.from(this);

            for (int i = 0; i < workSize; i++) {
                inflater.inflate(R.layout.shop_details_screen_workday_row, workDaysLayout, true);
                inflater.inflate(R.layout.shop_details_screen_worktime_row, workTimesLayout, true);

                ((TextView)workDaysLayout.getChildAt(i)).setText(workDays != null ? workDays[i] : null);
                ((TextView)workTimesLayout.getChildAt(i)).setText(workTimes != null ? workTimes[i] : null);
            }

        } else {
            clockImg.setVisibility(View.INVISIBLE);
        }

        // Each image is shown or its frame hidden independently, so a shop can have a logo but no
        // product pictures.
        showImage(logoImageView, logoProgressView, logoImageLayout, intent, AppConstants.S_DS_LOGO);

		showImage(imageView1, progressView1, image1Layout, intent, AppConstants.S_DS_IMAGE1);
		showImage(imageView2, progressView2, image2Layout, intent, AppConstants.S_DS_IMAGE2);
		showImage(mapImageView, mapProgressView, mapImageLayout, intent, AppConstants.S_DS_MAP);


        // Typefaces are applied last, after the work-hour rows have been added to the view tree.
        TypefaceUtils.setTypefaces(this);
	}

	/**
	 * Loads the image whose path is in extra paramName. A null or empty path hides the whole frame
	 * with GONE. Otherwise the frame and progress view are shown, and the path, appended to
	 * S_DS_AVINOR_URL, is passed through ServerSetting.url to build the address that Glide loads
	 * with a cross-fade.
	 */
	private void showImage(ImageView imageView, final View progresView, View layout, Intent intent, String paramName) {
        String path = intent.getStringExtra(paramName);

        if (path != null && path.length() > 0) {
            layout.setVisibility(View.VISIBLE);
            progresView.setVisibility(View.VISIBLE);

            String url = ServerSetting.url(AppConstants.S_DS_AVINOR_URL + path);
            Glide.with(imageView)
                    .load(url)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .listener(new GlideHelper.Callback() {
                        // Hides the spinner once GlideHelper reports that the request finished.
                        // progresView is final because this anonymous callback captures it.
                        @Override protected void onFinished() {
                            progresView.setVisibility(View.INVISIBLE);
                        }
                    })
                    .into(imageView);

        } else {
            layout.setVisibility(View.GONE);
        }
	}
}
