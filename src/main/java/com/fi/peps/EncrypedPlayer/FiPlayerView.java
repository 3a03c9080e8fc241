/*
 * A custom FrameLayout that inflates fi_view, holding a SimpleExoPlayerView and a top bar with
 * back, full-screen and share buttons. Each button click is forwarded to an optional
 * OnClickCallBackListener. The top bar follows the player controller's visibility through
 * onVisibilityChange, and show, hide and setUseController switch both at once.
 */
package com.fi.peps.EncrypedPlayer;

import android.content.Context;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.fi.peps.R;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.ui.PlaybackControlView;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;

public class FiPlayerView extends FrameLayout implements View.OnClickListener, PlaybackControlView.VisibilityListener {
    private SimpleExoPlayerView playerView;
    private LinearLayout topController;
    /**
     * May be null; each button handler checks it, so clicks made before setCallBackListener is
     * called are ignored.
     */
    private OnClickCallBackListener callBackListener;


    /**
     * One callback per top-bar button, each receiving the button view that was clicked.
     */
    public interface OnClickCallBackListener{
        void onClickBackButton(View v);
        void onClickFullScreenButton(View v);
        void onClickShareButton(View v);
    }

    public FiPlayerView(@NonNull Context context) {
        // Both shorter constructors chain into the three-argument one, so the inflation and wiring
        // below always run.
        this(context, null);
    }

    public FiPlayerView(@NonNull Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FiPlayerView(@NonNull Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        LayoutInflater.from(context).inflate(R.layout.fi_view, this);

        playerView = findViewById(R.id.player_view);
        // Registering this view as the listener keeps the top bar shown and hidden together with
        // the playback controls.
        playerView.setControllerVisibilityListener(this);
        topController = findViewById(R.id.top_controller);

        ImageButton back_button = findViewById(R.id.back_button);
        back_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callBackListener != null)
                    callBackListener.onClickBackButton(view);
            }
        });

        ImageButton fullScreen_button = findViewById(R.id.fullScreen_button);
        fullScreen_button.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callBackListener != null)
                    callBackListener.onClickFullScreenButton(view);
            }
        });

        ImageButton shareButton = findViewById(R.id.share_button);
        shareButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callBackListener != null)
                    callBackListener.onClickShareButton(view);
            }
        });
    }

    public SimpleExoPlayerView getSimpleExoPlayerView(){
        return playerView;
    }

    /**
     * Turning the controller off, not just hiding it, stops touches from bringing the controls or
     * the top bar back.
     */
    public void hide(){
        topController.setVisibility(View.GONE);
        playerView.setUseController(false);
        playerView.hideController();
    }

    /**
     * Required by View.OnClickListener; it does nothing, since each button has its own anonymous
     * listener.
     */
    @Override
    public void onClick(View view) {
    }

    @Override
    public void onVisibilityChange(int visibility) {
        // The controller's visibility value, such as View.GONE, is applied unchanged to the top
        // bar.
        topController.setVisibility(visibility);
    }

    public void setCallBackListener(OnClickCallBackListener callBackListener){
        this.callBackListener = callBackListener;
    }

    public void setPlayer(SimpleExoPlayer player){
        playerView.setPlayer(player);
    }

    /**
     * The top bar is shown or hidden together with the controller, so the two never disagree.
     */
    public void setUseController(boolean useController) {
        playerView.setUseController(useController);
        if(useController)
            topController.setVisibility(View.VISIBLE);
        else
            topController.setVisibility(View.GONE);
    }

    public void show() {
        topController.setVisibility(View.VISIBLE);
        playerView.setUseController(true);
        // Unlike hide, re-enables the controller first so that showController can take effect.
        playerView.showController();
    }
}
