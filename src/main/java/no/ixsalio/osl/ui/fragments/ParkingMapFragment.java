/*
 * Draws a parking map with a tap button over each parking area and a price popup beside it,
 * showing at most one popup at a time. When the view is created, each area's point in the original
 * image's pixels becomes a whole-number percentage of that image and is then scaled to the resized
 * map, so buttons and popups line up with it. Buttons and popups are added in the same enum order,
 * so a shared list index links each button to its popup, while popupsMap finds a popup by area
 * when prices arrive. onResume starts the price task until a result has been stored, and later
 * resumes refill the popups from that stored list.
 */
package no.ixsalio.osl.ui.fragments;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import no.ixsalio.osl.R;
import no.ixsalio.osl.backend.entity.ParkingPrice;
import no.ixsalio.osl.backend.interfaces.FragmentActivityInterface;
import no.ixsalio.osl.backend.interfaces.TaskUpdateInterface;
import no.ixsalio.osl.backend.tasks.GetParkingPrices;
import no.ixsalio.osl.ui.widgets.ParkingMapView;
import no.ixsalio.osl.utilities.TypefaceUtils;

public class ParkingMapFragment extends Fragment implements View.OnTouchListener, View.OnClickListener,
        TaskUpdateInterface<ParkingPrice> {

    private LayoutInflater inflater;
    private View mainView;
    private FragmentActivityInterface activityFace;
    private List<Button> buttonsList;
    private List<View> popupsList;
    private Map<Parking, View> popupsMap;
    /**
     * Point of each area in original-image pixels, indexed by Parking.position, read from resource
     * arrays in the order of the comment in arraysInit.
     */
    private int[] buttonsX;
    private int[] buttonsY;
    /**
     * Size of the map as drawn, which margins are scaled to; the orig fields below hold the
     * image's own size.
     */
    private int mapWidth, mapHeight;
    private int mapOrigWidth, mapOrigHeight;
    private Animation fadeOutAnimation;
    private Animation fadeInAnimation;
    /**
     * initiated marks that the lists already hold widgets from an earlier view; need2Update stays
     * true until updateListData stores a result.
     */
    private boolean initiated, need2Update;
    private GetParkingPrices getPricesTask;
    /**
     * Last price list received, reused to fill popups that are built again after a resume.
     */
    private List<ParkingPrice> listObjects;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement FragmentActivityInterface, or this cast throws
        // ClassCastException; showProgress relies on it.
        activityFace = (FragmentActivityInterface) context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        inflater = LayoutInflater.from(getActivity());
        // Runs before onViewCreated, which reads buttonsX and buttonsY and fills the lists created
        // here.
        arraysInit();
        fadeOutAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_out);
        fadeOutAnimation.setDuration(300);
        fadeInAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.fade_in);
        fadeInAnimation.setDuration(300);
        // Starts true so the first onResume fetches prices.
        need2Update = true;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        mainView = inflater.inflate(R.layout.parking_map_fragment,
                container, false);
        return mainView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ParkingMapView mapImage = (ParkingMapView) view.findViewById(R.id.mapImage);
        // Sizes must be read before widgetsInit, since every margin is derived from them.
        mapWidth = mapImage.getResizedWidth();
        mapHeight = mapImage.getResizedHeight();

        mapOrigWidth = mapImage.getOrigWidth();
        mapOrigHeight = mapImage.getOrigHeight();

        widgetsInit();
    }

    private void arraysInit() {

        buttonsList = new ArrayList<Button>();
        popupsList = new ArrayList<View>();
        popupsMap = new HashMap<Parking, View>();

        /* P0 P1 P2 P3 P4 P5 P6 P7 P10 PS */
        buttonsX = getResources().getIntArray(R.array.parking_items_x);
        buttonsY = getResources().getIntArray(R.array.parking_items_y);
    }

    /**
     * Centres a view of size shift on the scaled point. Example: original width 1000, x 250 gives
     * 25 percent; on a 600 px map that is 150, and a 40 px button gets a left margin of 130.
     */
    private int[] getButtonMargins(int[] origButtonPos, int[] shift) {
        int[] percentage = getPlacePercentage(mapOrigWidth, mapOrigHeight, origButtonPos);
        int[] centerMargins = {getValueByPercent(mapWidth, percentage[0]),
                getValueByPercent(mapHeight, percentage[1])};
        return new int[]{centerMargins[0] - (shift[0] / 2), centerMargins[1] - (shift[1] / 2)};
    }

    /**
     * Unlike getButtonMargins, subtracts the whole height so the popup's bottom edge sits on the
     * button's centre, above it.
     */
    private int[] getPopupMargins(int[] origButtonPos, int[] shift) {
        int[] percentage = getPlacePercentage(mapOrigWidth, mapOrigHeight, origButtonPos);
        int[] centerMargins = {getValueByPercent(mapWidth, percentage[0]),
                getValueByPercent(mapHeight, percentage[1])};
        return new int[]{centerMargins[0] - (shift[0] / 2), centerMargins[1] - (shift[1])};
    }

    /**
     * The int cast drops the fraction, so a point at 257 of 1000 becomes 25 percent, and the
     * result can be up to one percent of the map short. Original sizes must be nonzero.
     */
    private int[] getPlacePercentage(int origWidth, int origHeight, int[] origButtonPos) {

        return new int[]{(int) getPercents(origWidth, origButtonPos[0]),
                (int) getPercents(origHeight, origButtonPos[1])};
    }

    private float getPercents(int origSize, int currentSize) {
        return (currentSize * 100 / (float) origSize);
    }

    private int getValueByPercent(int currentSize, float percent) {
        return Math.round(currentSize * percent / 100);
    }

    /**
     * Builds one button and one popup per Parking value, in declaration order, and adds both to
     * the layout.
     */
    private void widgetsInit() {

        // On a rebuilt view the old widgets belong to the discarded layout, so the lists are
        // emptied before the new ones are added.
        if (initiated) {
            buttonsList.clear();
            popupsList.clear();
            popupsMap.clear();
        }

        RelativeLayout mainViewRelLay = (RelativeLayout) mainView
                .findViewById(R.id.mainViewRelLay);
        View mapImage = mainView.findViewById(R.id.mapImage);
        mapImage.setOnTouchListener(this);

        Drawable buttonDrawable = ContextCompat.getDrawable(getActivity(),
                R.drawable.empty_tap_button_selector);
        if (buttonDrawable == null) {
            // Intrinsic size of the drawable sets the button size, so a missing drawable ends
            // setup here.
            throw new NullPointerException();
        }
        int buttonWidth = buttonDrawable.getIntrinsicWidth();
        int buttonHeight = buttonDrawable.getIntrinsicHeight();

        for (Parking parking : Parking.values()) {

            // Coordinates come by position, not by id, so P10 reads index 8.
            int[] origButtonPos = {buttonsX[parking.position], buttonsY[parking.position]};
            int[] buttonMargins = getButtonMargins(origButtonPos, new int[]{buttonWidth, buttonHeight});

            int mLeft = buttonMargins[0];
            int mTop = buttonMargins[1];

            Button button = new Button(getActivity());
            RelativeLayout.LayoutParams relLayParams = new RelativeLayout.LayoutParams(buttonWidth,
                    buttonHeight);
            relLayParams.setMargins(mLeft, mTop, 0, 0);
            button.setLayoutParams(relLayParams);
            // The id ties a button back to its popup in showPopup. P_SHORT gives 110009.
            button.setId(110010 + parking.id);
            button.setBackgroundResource(R.drawable.empty_tap_button_selector);
            button.setMinWidth(0);
            button.setOnClickListener(this);

            buttonsList.add(button);

            View popup;

            // The short-term popup uses a body-only layout with a fixed description and no prices
            // option row.
            if (parking == Parking.P_SHORT) {
                popup = inflater.inflate(R.layout.parking_screen_popup_frame_down_body_only,
                        mainViewRelLay, false);
            } else {
                popup = inflater.inflate(R.layout.parking_screen_popup_frame_down, mainViewRelLay, false);
            }

            TypefaceUtils.setTypefaces(popup);

            TextView header = (TextView) popup.findViewById(R.id.parking_screen_p1_HeaderP);
            if (parking == Parking.P_SHORT) {
                header.setText(parking.titleId);
                TextView description = (TextView) popup.findViewById(R.id
                        .parking_screen_description_textview);
                description.setText(R.string.parking_screen_short_term_parking_description);
            } else {
                header.setText(parking.toString());
                // P0 has titleId -1 and keeps the layout's own title text.
                if (parking.titleId != -1) {
                    TextView title = (TextView) popup.findViewById(R.id.parking_screen_p1_HeaderTitle);
                    title.setText(parking.titleId);
                }
                popup.findViewById(R.id.parking_screen_option_layout).setVisibility(parking
                        .supportElectric ? View.VISIBLE : View.GONE);
            }

            RelativeLayout.LayoutParams relLayVParams = (RelativeLayout.LayoutParams)
                    popup.getLayoutParams();

            measurePopup(popup);
            int popupWidth = popup.getMeasuredWidth();
            int popupHeight = popup.getMeasuredHeight();

            int[] popupMargins = getPopupMargins(origButtonPos, new int[]{popupWidth, popupHeight});
            int popupMarginLeft = popupMargins[0];
            int popupMarginTop = popupMargins[1];

            // P5 and P7 popups are shifted half their width sideways so they open away from the
            // button, with the arrow inset by the arrow distance.
            if (parking == Parking.P5) {
                popup.setBackgroundResource(R.drawable.parking_screen_pop_down_left);
                popupMarginLeft += popupWidth / 2;
                // getDimension returns a float, and the compound assignment truncates the result
                // back to int.
                popupMarginLeft -= getResources().getDimension(R.dimen.parking_popup_arrow_distance);
            } else if (parking == Parking.P7) {
                popup.setBackgroundResource(R.drawable.parking_screen_pop_down_right);
                popupMarginLeft -= popupWidth / 2;
                popupMarginLeft += getResources().getDimension(R.dimen.parking_popup_arrow_distance);
            } else if (parking == Parking.P0  || parking == Parking.P10 || parking == Parking.P_SHORT) {
                popup.setBackgroundResource(R.drawable.parking_screen_pop_up_center);
                // Adding the height moves the top back to the button centre, so these popups hang
                // below their button instead of above it.
                popupMarginTop += popupHeight;
            } else {
                popup.setBackgroundResource(R.drawable.parking_screen_pop_down_center);
            }

            relLayVParams.setMargins(popupMarginLeft, popupMarginTop, 0, 0);
            popup.setLayoutParams(relLayVParams);
            // Popups start hidden, and only the one set visible after the loop shows at first.
            popup.setVisibility(View.INVISIBLE);

            popupsMap.put(parking, popup);
            popupsList.add(popup);

            mainViewRelLay.addView(button);
            mainViewRelLay.addView(popup);
        }

        // popupsList index equals position because values() runs through positions 0 to 9 in
        // order, so this is the P1 popup.
        popupsList.get(Parking.P1.position).setVisibility(View.VISIBLE);

        initiated = true;
    }

    /**
     * Width is exact, so the popup layout's width must be a fixed size. Height is AT_MOST the
     * largest size a MeasureSpec holds, which leaves it effectively unbounded.
     */
    private void measurePopup(View popup) {

        int wSpecs = View.MeasureSpec.makeMeasureSpec(popup.getLayoutParams().width,
                View.MeasureSpec.EXACTLY);
        int hSpecs = View.MeasureSpec.makeMeasureSpec((1 << 30) - 1, View.MeasureSpec.AT_MOST);
        popup.measure(wSpecs, hSpecs);
    }

    @Override
    public void onResume() {
        super.onResume();

        // need2Update is still true if a resume comes before results, so any running task is
        // cancelled and a new fetch starts.
        if (need2Update) {
            if (getPricesTask != null) {
                getPricesTask.cancel(true);
            }
            getPricesTask = new GetParkingPrices(this);
            getPricesTask.executeTask("https://kundeservice.europark.no/arsys/services/ARService?server=epn17&webService=OB:PL:PriceList");
        } else {
            // Fills the popups made by the latest widgetsInit from the stored list.
            fillTextViews(listObjects);
        }
    }

    @Override
    public void onClick(View view) {
        showPopup(view.getId());
    }

    /**
     * Hides the visible popup first, then finds the button by id with a linear scan and shows the
     * popup at the same index, fading it in.
     */
    private void showPopup(int id) {

        hideView();

        View popup;
        for (int h = 0; h < buttonsList.size(); h++) {
            if (buttonsList.get(h).getId() == id) {
                popup = popupsList.get(h);
                popup.setVisibility(View.VISIBLE);
                popup.startAnimation(fadeInAnimation);
                break;
            }
        }
    }

    private void hideView() {
        for (View popup : popupsList) {
            // Only visible popups get the fade-out, so hidden ones are left as they are.
            if (popup.getVisibility() == View.VISIBLE) {
                popup.startAnimation(fadeOutAnimation);
                popup.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        hideView();
        // Returning false leaves the touch unconsumed, so the map view still receives it.
        return false;
    }

    @Override
    public void manageListDataInBackground(List<ParkingPrice> listObjects) {

    }

    @Override
    public void updateListData(List<ParkingPrice> listObjects) {

        // Storing the list and clearing need2Update makes later resumes refill from memory.
        this.listObjects = listObjects;
        this.need2Update = false;

        fillTextViews(listObjects);
    }

    private void fillTextViews(List<ParkingPrice> listObjects) {
        // Places matched by Parking.find by id; a place with no matching id is skipped. popupsMap
        // holds every value, so a found area always has a popup.
        for (ParkingPrice message : listObjects) {
            Parking parking = Parking.find(message.getPlace());
            if (parking != null) {
                View popup = popupsMap.get(parking);
                ((TextView) popup.findViewById(R.id.parking_screen_perHour_Txt))
                        .setText(addMark(message.getPerHour()));
                ((TextView) popup.findViewById(R.id.parking_screen_perDay_Txt))
                        .setText(addMark(message.getPerDay()));
                ((TextView) popup.findViewById(R.id.parking_screen_perWeek_Txt))
                        .setText(addMark(message.getPerWeek()));
                ((TextView) popup.findViewById(R.id.parking_screen_per2Weeks_Txt))
                        .setText(addMark(message.getPer2Weeks()));
                ((TextView) popup.findViewById(R.id.parking_screen_per3Weeks_Txt))
                        .setText(addMark(message.getPer3Weeks()));
            }
        }
    }

    @Override
    public void errorHandle(Integer result) {

    }

    /**
     * Appends ",-" to the text, so "120" becomes "120,-"; a null value becomes "null,-" by string
     * concatenation.
     */
    private String addMark(String value) {
        return value + ",-";
    }

    @Override
    public void updateData(ParkingPrice returnedObj) {

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels a still running price task when the fragment is destroyed.
        if (getPricesTask != null) {
            getPricesTask.cancel(true);
        }
    }

    @Override
    public void showProgress(boolean showProgress) {
        // Forwards to the host activity set in onAttach.
        activityFace.showProgress(showProgress);
    }

    @Override
    public boolean useList() {
        return false;
    }

    @Override
    public Context getMeContext() {
        // getActivity returns null while the fragment is not attached.
        return getActivity();
    }

    /**
     * id is the place number matched by find; position indexes the coordinate arrays and lists.
     * P10 has id 10 but position 8, and P_SHORT has id -1.
     */
    private enum Parking {
        P0(0, 0, -1, false),
        /**
         * P3 to P7 reuse the P2 title string.
         */
        P1(1, 1, R.string.parking_screen_P1_Text, true),
        P2(2, 2, R.string.parking_screen_P2_Text, true),
        P3(3, 3, R.string.parking_screen_P2_Text, false),
        P4(4, 4, R.string.parking_screen_P2_Text, false),
        P5(5, 5, R.string.parking_screen_P2_Text, false),
        P6(6, 6, R.string.parking_screen_P2_Text, true),
        P7(7, 7, R.string.parking_screen_P2_Text, false),
        P10(10, 8, R.string.parking_screen_P10_Text, true),
        P_SHORT(-1, 9, R.string.parking_screen_short_term_parking, false);

        final int id;
        final int position;
        final int titleId;
        final boolean supportElectric;

        Parking(int id, int position, int titleId, boolean supportElectric) {
            this.id = id;
            this.position = position;
            this.titleId = titleId;
            this.supportElectric = supportElectric;
        }

        /**
         * Linear search by id, returning null when no value matches.
         */
        static Parking find(int id) {
            for (Parking parking : Parking.values()) {
                if (parking.id == id) {
                    return parking;
                }
            }
            return null;
        }
    }
}
