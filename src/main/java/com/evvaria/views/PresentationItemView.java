/*
 * Shows a presentation row with time, speaker, title, an agenda icon, a rating bar and a comment
 * field. Taps are routed by view id: the agenda frame and the rest of the row each report to the
 * base class's receiver with their own code, while the comment field opens a dialog. A rating
 * chosen by the user and an entered comment are sent to the server through Api, with this view
 * acting as the Retrofit callback.
 */
package com.evvaria.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.AppCompatRatingBar;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.evvaria.R;
import com.evvaria.domain.Presentation;
import com.evvaria.domain.response.ServerResponse;
import com.evvaria.interfaces.IObjectsReceiver;
import com.evvaria.network.Api;
import com.evvaria.utils.Utils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementation of the custom {@link View} for displaying
 * the data objects of type {@link Presentation}
 */
@SuppressLint("UseSparseArrays")
@SuppressWarnings({"unused", "UnusedReturnValue"})
public class PresentationItemView extends BaseDataView<Presentation>
        implements View.OnClickListener, RatingBar.OnRatingBarChangeListener,
        Callback<ServerResponse> {

    // Sent when the row itself is tapped.
    @IdRes
    public final static int CODE = R.id.code_presentation_item_view;
    // Sent instead of CODE when the agenda frame is tapped.
    @IdRes
    public final static int CODE_ADD_MY_AGENDA = R.id.code_presentation_item_view_add_my_agenda;

    private final TextView mTvTitle;
    private final TextView mTvSpeaker;
    private final TextView mTvTime;
    private final ImageView mImageBottom;
    private final AppCompatRatingBar mRatingBar;
    private final EditText mEdComment;
    private final View mFrameAgenda;

    public PresentationItemView(Context context) {
        super(context);
        inflate(context, R.layout.view_presentation_item, this);
        super.setOrientation(VERTICAL);
        super.setBackgroundResource(R.drawable.selector_base_click);
        super.setOnClickListener(this);

        mImageBottom = (ImageView) findViewById(R.id.image_bottom);
        mTvTime = (TextView) findViewById(R.id.time);
        mTvSpeaker = (TextView) findViewById(R.id.speaker);
        mTvTitle = (TextView) findViewById(R.id.title);
        mRatingBar = (AppCompatRatingBar) findViewById(R.id.rating);
        mEdComment = (EditText) findViewById(R.id.comment);

        // The agenda frame gets its own listener, so its taps reach onClick with id cont rather
        // than counting as a row tap.
        mFrameAgenda = findViewById(R.id.cont);
        mFrameAgenda.setOnClickListener(this);
        mRatingBar.setOnRatingBarChangeListener(this);
        // Listening for clicks on the edit text makes a tap on it open the comment dialog through
        // onClick.
        mEdComment.setOnClickListener(this);
    }

    @Override
    public void setData(@Nullable Presentation item, int position, boolean currentItem, @NonNull Object... extras) {
        super.setData(item, position, currentItem, extras);
        if (item != null) {
            // Start and end times are merged into one string by the format_time_range resource.
            mTvTime.setText(getResources().getString(R.string.format_time_range, item.getPresStartTime(), item.getPresEndTime()));
            // The two parts are joined with one space; a null part appears as the text null.
            mTvSpeaker.setText(item.getSpeakerName() + " " + item.getSpeakerSurname());
            mTvTitle.setText(item.getPresTitle());
            // When the presentation is already in the agenda, the icon is filled and tinted opaque
            // white; otherwise it is empty and tinted light grey.
            mImageBottom.setImageResource(item.isInMyAgenda() ? R.drawable.svg_agenda_fill : R.drawable.svg_agenda_empty);
            Utils.applyTintedColor(item.isInMyAgenda() ? 0xFFFFFFFF : 0xFFCCCCCC, mImageBottom);
        }
    }

    @Override
    public void onClick(View v) {
        final IObjectsReceiver receiver = getReceiver();
        // Dispatches on the id of the clicked view; the row itself falls through to default, so it
        // reports CODE.
        switch (v.getId()) {
            case R.id.cont:
                if (receiver != null) receiver.onObjectsReceived(CODE_ADD_MY_AGENDA, getData());
                break;
            case R.id.comment:
                showCommentDialog();
                break;
            default:
                if (receiver != null) receiver.onObjectsReceived(CODE, getData());
        }
    }

    @Override
    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
        // fromUser screens out changes made from code, so only the user's touch sends a rating.
        if (fromUser) {
            Presentation presentation = getData();
            if (presentation != null) {
                // The float rating is cast to int, which truncates: 3.5 stars is sent as 3.
                // Nothing is sent if no presentation is bound.
                Api.createService(Api.Common.class)
                        .setRating(presentation.getPresentationId(), (int) rating)
                        .enqueue(this);
            }
        }
    }

    @Override
    public void onResponse(@NonNull Call<ServerResponse> call, @NonNull Response<ServerResponse> response) {

    }

    @Override
    public void onFailure(Call<ServerResponse> call, Throwable t) {

    }

    // Builds a new single-field text dialog on each call; only the OK button sends the text.
    private void showCommentDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
        builder.setTitle("Enter Comment");

        // This input exists only in the dialog and is separate from the mEdComment field in the
        // row.
        final EditText input = new EditText(getContext());
        input.setInputType(InputType.TYPE_CLASS_TEXT);
        builder.setView(input);

        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Reads the text at the moment OK is pressed.
                sendComment(input.getText().toString());
            }
        });
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        builder.show();
    }

    private void sendComment(@Nullable String comment) {
        // Null or empty text is not sent, but text made only of spaces still is.
        if (!TextUtils.isEmpty(comment)) {
            Presentation presentation = getData();
            if (presentation != null) {
                // The comment goes to the presentation bound when OK is pressed, which may differ
                // from the one shown when the dialog opened if the view was rebound in between.
                Api.createService(Api.Common.class)
                        .setComment(presentation.getPresentationId(), comment)
                        .enqueue(this);
            }
        }
    }

}
