/*
 * Drives a three-page obstacle report wizard. A ViewPager holds the what, where and result child
 * fragments, and the previous and next buttons step between them while updating the page dots,
 * content descriptions and button visibility. Moving forward copies the chosen obstacle type, then
 * the position and level, into fields of this fragment, and the result page is refreshed from
 * those fields. Save passes the fields to Backend.navigation.block, or waits behind a loading
 * dialog until onNavigationReady when the backend is not ready yet. The closing paths of the
 * report dialog destroy the three child fragments and ask the main activity to reload this tab.
 */
package de.ralvolin.app.obstacles.report;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.mikepenz.iconics.IconicsDrawable;

import de.ralvolin.R;
import de.ralvolin.Utility;
import de.ralvolin.app.ExtendedBuilder;
import de.ralvolin.app.mainactivity.MainActivityInterface;
import de.ralvolin.app.mapsforge.UniMapView;
import de.ralvolin.app.overlay.HelpOverlayInterface;
import de.elreno.shared.backend.obstacles.Obstacle_new;
import de.elreno.shared.internal.Backend;

import kotlin.Unit;

import org.mapsforge.core.model.LatLong;

/******************************************************************************************************************************************************
 * Represents the tab report (tab 4)
 */
public class ReportFragment extends Fragment implements HelpOverlayInterface {

    /**
     * Holds the three child pages; its current item (0 what, 1 where, 2 result) decides what each
     * button handler updates.
     */
    private ReportFragmentsViewPager viewPager;
    private ReportWhatFragment reportWhatFragment;
    private ReportWhereFragment reportWhereFragment;
    private ReportResultFragment reportResultFragment;
    private Button saveBtn;
    private UniMapView mapView;
    /**
     * Boxed coordinates stay null until onLeaveReportWhere first runs on leaving the where page;
     * the result page refresh and reportError read them after that.
     */
    private Double latitude;
    private Double longitude;
    /**
     * Floor level of the reported position, copied together with the coordinates; it is 0 until
     * then.
     */
    private int level;
    /**
     * Obstacle type code (1 to 4) copied from ReportWhatFragment when the user leaves the what
     * page.
     */
    private int obstacleType;
    private ImageButton imageButtonPrevious;
    private MainActivityInterface mainActivityInterface;
    private ImageButton imageButtonNext;
    private Context context;
    /**
     * Dialog opened when save is tapped before the backend is ready; onNavigationReady tests it
     * for null and dismisses it.
     */
    private AlertDialog loadingScreen;
    /**
     * Marks that save was tapped before the backend was ready, so onNavigationReady continues with
     * reportError.
     */
    private boolean reportErrorClicked = false;


    /**
     * Creates an instance of {@link ReportFragment}
     */
    public static ReportFragment newInstance() {
        return new ReportFragment();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, final ViewGroup container, final Bundle savedInstanceState){

        final View rootView = layoutInflater.inflate(R.layout.report_layout,container,false);
        // onCreate has restored the child pages already; null keeps them from being restored twice.
        super.onCreate(null);
        context = getContext();
        // The cast needs an attached activity implementing MainActivityInterface; any other host
        // throws ClassCastException here.
        mainActivityInterface = (MainActivityInterface) context;

        // Must run before the button setup below, because it assigns imageButtonPrevious and
        // imageButtonNext.
        addImagesToPage(rootView);


        //Listen to load completion of room path graph
        Backend.navigation.onReady(() -> {
            // The callback is a Kotlin function type returning Unit, hence the Unit.INSTANCE
            // return value.
            onNavigationReady();
            return Unit.INSTANCE;
        });

        viewPager = rootView.findViewById(R.id.report_spaceholder_content);
        // Creates new child fragments each time the view is built and stores them in the fields
        // the handlers below use.
        setupViewPager(viewPager);

        final ImageView dot_what = rootView.findViewById(R.id.report_dot_what);
        final ImageView dot_where = rootView.findViewById(R.id.report_dot_where);
        final ImageView dot_result = rootView.findViewById(R.id.report_dot_result);
        // The initial dots mark page 0: a filled accent circle for what and gray outlines for
        // where and result.
        dot_what.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_circle).color(getResources().getColor(R.color.colorAccent)).sizeDp(20));
        dot_where.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_circle_outline).color(getResources().getColor(R.color.default_android_gray)).sizeDp(20));
        dot_result.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_circle_outline).color(getResources().getColor(R.color.default_android_gray)).sizeDp(20));



        //Set content descriptions of the dots
        setContentDescriptionsDots(dot_what,dot_where,dot_result);



        /*
        previous button
         */
        imageButtonPrevious.setContentDescription(getString(R.string.report_btn_description_obstacle_kind));
        imageButtonPrevious.setVisibility(View.INVISIBLE);
        // Steps back one page. From result (2) to where (1) it re-initialises the where map,
        // restores the dots, shows next and hides save. From where (1) to what (0) it stores the
        // where page's position and hides previous, since no page comes before.
        imageButtonPrevious.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks below read getCurrentItem after the move, so they act on the page
                // being entered, not the one left.
                viewPager.setCurrentItem(viewPager.getCurrentItem()-1,true);

                if(viewPager.getCurrentItem() == 0){
                    onLeaveReportWhere();
                    imageButtonPrevious.setVisibility(View.INVISIBLE);
                    dot_what.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_circle).color(getResources().getColor(R.color.colorAccent)).sizeDp(20));
                    dot_where.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_circle_outline).color(getResources().getColor(R.color.default_android_gray)).sizeDp(20));
                    imageButtonNext.setContentDescription(getString(R.string.report_btn_description_obstacle_position));
                }


                if (viewPager.getCurrentItem() == 1) {
                    reportWhereFragment.initMapAgain();
                    dot_where.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_circle).color(getResources().getColor(R.color.colorAccent)).sizeDp(20));
                    dot_result.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_circle_outline).color(getResources().getColor(R.color.default_android_gray)).sizeDp(20));

                    dot_where.setVisibility(View.VISIBLE);
                    dot_what.setVisibility(View.VISIBLE);
                    dot_result.setVisibility(View.VISIBLE);

                    //Set content description for screen readers
                    imageButtonPrevious.setContentDescription(getString(R.string.report_btn_description_obstacle_kind));
                    imageButtonNext.setContentDescription(getString(R.string.report_btn_description_obstacle_finish));

                    imageButtonNext.setVisibility(View.VISIBLE);
                    saveBtn.setVisibility(View.INVISIBLE);
                }
                setContentDescriptionsDots(dot_what,dot_where,dot_result);
            }
        });



        /*
        save button
         */
        saveBtn = rootView.findViewById(R.id.report_btn_save);   //save
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //If backend is not ready yet, wait until it is ready
                if(!Backend.navigation.isReady()){

                    // With the flag set and the loading dialog stored, onNavigationReady runs
                    // reportError once the backend signals readiness.
                    reportErrorClicked = true;
                    //Show dialog
                    loadingScreen = Utility.showLoadingScreen(context);

                }else{
                    // Backend ready: block at once, using the fields stored when the user left the
                    // what and where pages.
                    reportError();
                }

            }
        });


        /*
        next button
         */
        imageButtonNext.setContentDescription(getString(R.string.report_btn_description_obstacle_position));
        // Steps forward one page. From what (0) to where (1) it stores the obstacle type and shows
        // previous. From where (1) to result (2) it stores position and level, pushes the obstacle
        // label and the position into the result page, hides the dots and next, and shows save.
        imageButtonNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(viewPager.getCurrentItem()+1,true);

                if(viewPager.getCurrentItem() == 1) {
                    onLeaveReportWhat();
                    imageButtonPrevious.setVisibility(View.VISIBLE);
                    dot_what.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_circle_outline).color(getResources().getColor(R.color.default_android_gray)).sizeDp(20));
                    dot_where.setImageDrawable(new IconicsDrawable(context, CommunityMaterial.Icon.cmd_circle).color(getResources().getColor(R.color.colorAccent)).sizeDp(20));

                    //Set content description for screen readers:
                    imageButtonNext.setContentDescription(getString(R.string.report_btn_description_obstacle_finish));
                    imageButtonPrevious.setContentDescription(getString(R.string.report_btn_description_obstacle_kind));

                }

                if(viewPager.getCurrentItem() == 2){
                    onLeaveReportWhere();
                    // Both calls read fields that onLeaveReportWhat and onLeaveReportWhere have
                    // just filled, so the order inside this branch matters.
                    reportResultFragment.resetObstacle(Utility.obstacleAsString(obstacleType,context));
                    reportResultFragment.resetMap(new LatLong(latitude,longitude),level);

                    //Hide dots and next button, show save button
                    dot_where.setVisibility(View.INVISIBLE);
                    dot_what.setVisibility(View.INVISIBLE);
                    dot_result.setVisibility(View.INVISIBLE);
                    imageButtonNext.setVisibility(View.INVISIBLE);
                    saveBtn.setVisibility(View.VISIBLE);

                    //Set content description for screen readers if they select next/previous button afterwards
                    imageButtonPrevious.setContentDescription(getString(R.string.report_btn_description_obstacle_position));

                    //Get mapView for callbacks
                    mapView = rootView.findViewById(R.id.report_map);
                }

                setContentDescriptionsDots(dot_what,dot_where,dot_result);
            }
        });

        Utility.bold(context,rootView);
        return rootView;
    }

    /**
     * Save fragment state before switch to next tab
     */
    private void onLeaveReportWhat() {
        // Reads the radio choice held by the what page; the next handler calls it on reaching page
        // 1.
        obstacleType = reportWhatFragment.getChosenObstacle();
    }
    private void onLeaveReportWhere() {
        // Called when moving forward to result and when moving back to what, so the fields hold
        // the last position shown on the where page; a null LatLong would throw
        // NullPointerException on getLatitude.
        LatLong currentPosition = reportWhereFragment.getCurrentPosition();
        latitude = currentPosition.getLatitude();
        longitude = currentPosition.getLongitude();
        level = reportWhereFragment.getLevel();
    }


    /**
     * Sets the content descriptions of the dots: Which page is currently selected
     *
     * @param dot_what Dot for the what page
     * @param dot_where Dot for the where page
     * @param dot_result Dot for the result page
     */
    private void setContentDescriptionsDots(ImageView dot_what, ImageView dot_where, ImageView dot_result){

        String descDotWhat;
        String descDotWhere;
        String descDotResult;



            // For example, index 1 marks where as active and the others as plain; any index other
            // than 0 or 1 marks result as active.
            if (viewPager.getCurrentItem() == 0) {
                descDotWhat = getString(R.string.report_dot_description_what_active);
                descDotWhere = getString(R.string.report_dot_description_where);
                descDotResult = getString(R.string.report_dot_description_result);
            } else if (viewPager.getCurrentItem() == 1) {
                descDotWhat = getString(R.string.report_dot_description_what);
                descDotWhere = getString(R.string.report_dot_description_where_active);
                descDotResult = getString(R.string.report_dot_description_result);
            } else {
                descDotWhat = getString(R.string.report_dot_description_what);
                descDotWhere = getString(R.string.report_dot_description_where);
                descDotResult = getString(R.string.report_dot_description_result_active);
            }

        //Set content description for screen readers:
        dot_what.setContentDescription(descDotWhat);
        dot_where.setContentDescription(descDotWhere);
        dot_result.setContentDescription(descDotResult);
    }

    /**
     * creates a dialog for report Error and processes the user data
     */
    private void reportError() {
        //Prevent user from double clicking on save btn
        saveBtn.setClickable(false);

        //Calculates and blocks nearestNodes in database
        final Obstacle_new o = Backend.navigation.block(latitude,longitude,level,obstacleType);


        //If out of building --> could not find any Nodes for blocking
        if (o == null) {

            // Pressing OK resets the three pages and reloads the tab, and the return skips the
            // report dialog; the save button stays unclickable until that reload.
            Utility.createAlertDialog(context, context.getString(R.string.mainPage_report_obstacle_nothing_near_to_block))
                    .setPositiveButton(context.getString(R.string.misc_ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {

                    //Reset fragment for next use.
                    reportWhatFragment.onDestroy();
                    reportWhereFragment.onDestroy();
                    reportResultFragment.onDestroy();

                    dialog.dismiss();
                    mainActivityInterface.openFragmentAndForceReload(MainActivityInterface.FRAGMENT_OBSTACLES_AND_REPORT);
                }
            }).create().show();
            return;
        }


        //positive feedback to obstacle
        //create dialog and provide reporting error possibility
        final ExtendedBuilder builder = new ExtendedBuilder(context);
        // Inflated with a null parent, because the dialog supplies the container for the view.
        View customView = LayoutInflater.from(context).inflate(R.layout.report_dialog,null);
        builder.setView(customView);
        builder.create();
        builder.setCancelable(false);


        final Button btnSendReportErrorMail = customView.findViewById(R.id.report_btn_send);  //Button to send mail
        btnSendReportErrorMail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {

                // Sends the stored report data, the nearest room and the first blocked node ID;
                // get(0) throws IndexOutOfBoundsException if that list is empty.
                Utility.sendErrorMail(latitude,longitude,level, o.getBlockedNodesIDs().get(0), Utility.obstacleAsString(obstacleType,context),o.getNearestRoom(),context, false,null,null);

                builder.dismiss();


                // Below API 17 no dismiss listener is registered, so this button resets the pages
                // and reloads the tab itself. From API 17 the dismiss() above fires the dismiss
                // listener, which does the same.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    //Reset fragment for next use.
                    reportWhatFragment.onDestroy();
                    reportWhereFragment.onDestroy();
                    reportResultFragment.onDestroy();

                    mainActivityInterface.openFragmentAndForceReload(MainActivityInterface.FRAGMENT_OBSTACLES_AND_REPORT);
                }
            }
        });


        Button btnCancel = customView.findViewById(R.id.report_btn_cancel);//Button to cancel report Error Dialog
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                builder.dismiss();
                // Same split by API level as the send button: below 17 the reset happens here,
                // otherwise in the dismiss listener.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1)
                {
                    //Reset fragment for next use.
                    reportWhatFragment.onDestroy();
                    reportWhereFragment.onDestroy();
                    reportResultFragment.onDestroy();
                    mainActivityInterface.openFragmentAndForceReload(MainActivityInterface.FRAGMENT_OBSTACLES_AND_REPORT);
                }
            }
        });


        //setOnDismissListener is only supported in SDK 17 and higher, so for older android versions this case can not be tracked
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
        {

            // Runs the reset and reload on any dismissal, including the dismiss() calls made by
            // the send and cancel buttons.
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {

                    //Reset fragment for next use.
                    reportWhatFragment.onDestroy();
                    reportWhereFragment.onDestroy();
                    reportResultFragment.onDestroy();

                    mainActivityInterface.openFragmentAndForceReload(MainActivityInterface.FRAGMENT_OBSTACLES_AND_REPORT);
                }
            });
        }



        // Resets the pages and reloads the tab when the dialog is cancelled, on every API level.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {

                //Reset fragment for next use.
                reportWhatFragment.onDestroy();
                reportWhereFragment.onDestroy();
                reportResultFragment.onDestroy();

                mainActivityInterface.openFragmentAndForceReload(MainActivityInterface.FRAGMENT_OBSTACLES_AND_REPORT);
            }
        });
        builder.show(customView);
    }







    /**
     * Children are added in page order 0 what, 1 where, 2 result, which matches the indexes the
     * button handlers test.
     */
    private void setupViewPager(ViewPager viewPager) {

        ReportFragmentsAdapter adapter = new ReportFragmentsAdapter(getChildFragmentManager());
        reportWhatFragment = new ReportWhatFragment();
        reportWhereFragment = new ReportWhereFragment();
        reportResultFragment = new ReportResultFragment();
        adapter.addFragment(reportWhatFragment);
        adapter.addFragment(reportWhereFragment);
        adapter.addFragment(reportResultFragment);
        viewPager.setAdapter(adapter);
        // A limit of 3 exceeds the two neighbours any of three pages can have, so the pager keeps
        // every page alive and the what and where pages still answer after the user has moved
        // away.
        viewPager.setOffscreenPageLimit(3);
    }

    /**
     * Besides drawing icons, this assigns imageButtonPrevious and imageButtonNext; the white icons
     * go into the tutorial overlay views.
     */
    private void addImagesToPage(View rootView){
        //Sets additional images
        imageButtonPrevious = rootView.findViewById(R.id.report_btn_previous);  //Button for previous page
        imageButtonPrevious.setImageDrawable(new IconicsDrawable(context,CommunityMaterial.Icon.cmd_arrow_left_drop_circle_outline).color(getResources().getColor(R.color.icon_color)));


        //the following imageViews are only included as images used by the tutorial
        ImageView imageViewPrev = rootView.findViewById(R.id.report_overlay_prev);
        imageViewPrev.setImageDrawable(new IconicsDrawable(context,CommunityMaterial.Icon.cmd_arrow_left_drop_circle_outline).color(Color.WHITE));
        ImageView imageView = rootView.findViewById(R.id.report_overlay_arrow_left);
        imageView.setImageDrawable(new IconicsDrawable(context,CommunityMaterial.Icon.cmd_arrow_bottom_left).color(Color.WHITE));
        imageButtonNext = rootView.findViewById(R.id.report_btn_next);          //Button for next page

        imageButtonNext.setImageDrawable(new IconicsDrawable(context,CommunityMaterial.Icon.cmd_arrow_right_drop_circle_outline).color(getResources().getColor(R.color.icon_color)));

        ImageView imageViewNext = rootView.findViewById(R.id.report_overlay_next);
        imageViewNext.setImageDrawable(new IconicsDrawable(context,CommunityMaterial.Icon.cmd_arrow_right_drop_circle_outline).color(Color.WHITE));
        imageView = rootView.findViewById(R.id.report_overlay_arrow_right);
        imageView.setImageDrawable(new IconicsDrawable(context,CommunityMaterial.Icon.cmd_arrow_bottom_right).color(Color.WHITE));

        imageView = rootView.findViewById(R.id.report_overlay_where_finger);
        imageView.setImageDrawable(new IconicsDrawable(context,CommunityMaterial.Icon.cmd_gesture_tap).color(Color.WHITE));

        imageView = rootView.findViewById(R.id.report_overlay_arrow_save);
        imageView.setImageDrawable(new IconicsDrawable(context,CommunityMaterial.Icon.cmd_arrow_down).color(Color.WHITE));
        ImageView overlay_what_arrow_top_left = rootView.findViewById(R.id.report_overlay_what_arrow_top_left);
        overlay_what_arrow_top_left.setImageDrawable(new IconicsDrawable(context,CommunityMaterial.Icon.cmd_arrow_top_left).color(Color.WHITE));
        ImageView overlay_what_arrow_top_right = rootView.findViewById(R.id.report_overlay_what_arrow_top_right);
        overlay_what_arrow_top_right.setImageDrawable(new IconicsDrawable(context,CommunityMaterial.Icon.cmd_arrow_top_right).color(Color.WHITE));
    }



    @Override
    public void onDestroy() {

        // The child fragments are destroyed before this fragment's own teardown runs.
        reportWhatFragment.onDestroy();
        reportWhereFragment.onDestroy();
        reportResultFragment.onDestroy();
        super.onDestroy();
    }

    @Override
    public int getTabId() {
        // Reports the current page index, 0 to 2, as the tab id.
        return viewPager.getCurrentItem();
    }

    @Override
    public void showMaterialShowcaseView() {

    }


    /**
     * Callback which is called whenever the backend is ready
     */
    public void onNavigationReady() {
        // Acts only when save was tapped before readiness and created loadingScreen. If the
        // backend becomes ready first, nothing runs here and save calls reportError directly.
        if(loadingScreen != null){
            loadingScreen.dismiss();
            if(reportErrorClicked){
                reportError();
            }
        }

    }
}
