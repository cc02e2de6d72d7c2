/*
 * Panel fragment for photo-level edits whose buttons and seek bars forward actions to the host
 * activity through PhotoCallbacks. The host is captured in onAttach and cleared in onDetach, so
 * every listener relies on the fragment being attached when it fires. The factory arguments pick
 * the starting mode (3D or eraser) and can hide the eraser and blend buttons. Each mode method
 * swaps which inner layout and buttons are visible and tells the host which effect mode is active.
 * Shadow and blend first hide the panel and call the host only when that animation ends.
 */
package co.dorvara.piclabstudio.fragments;

import android.animation.Animator;
import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;

import co.dorvara.piclabstudio.R;

/**
 * PhotoFragment
 * <p/>
 * Panel for edits specific to the image
 * <p/>
 * PanelCallbacks
 */

public class PhotoFragment extends PanelFragment {
    // 3d
    public static final String POST_3D = "post_3d";
    /**
     * These views are looked up in onCreateView; they are null before that, so the mode methods
     * must not run until the view exists.
     */
    private View threeDInnerLayout;
    private View btnThreeD;

    // eraser
    public static final String POST_ERASE = "post_erase";
    /**
     * Argument key that preselects the erase-focus button when the view is built.
     */
    public static final String FOCUS_SELECTED = "focus_selected";
    private View eraserInnerLayout;
    private View photoLayout;
    private View btnEraser;
    private View btnEraseFocus;
    private View btnEraseUndo;

    // Blend effects
    private View btnBlend;

    // target
    private PhotoCallbacks callbacks;

    /**
     * Start value for the opacity bar, read only in onCreateView, so setOpacity must be called
     * before the view is created to show on the bar.
     */
    private int opacity;

    /**
     * The host activity must implement this; onAttach throws otherwise.
     */
    public interface PhotoCallbacks extends PanelCallbacks {
        void setThreeDEnabled(boolean enabled);

        void setEraserMode(boolean enabled);

        void setEraserScrubbing(boolean enabled);

        void setEraserSize(int size);

        void setEraseFocus(boolean enabled);

        void openShadowMenu();

        void applyBlendEffect();

        void undoEraseEffect();

        void setOpacity(int opacity);
    }

    /**
     * Creates and returns a new instance of this Fragment.
     *
     * @return The new instance.
     */
    public static PhotoFragment newInstance(boolean onlyThreeD, boolean post3D, boolean postErase, boolean eraseFocusSelected) {
        PhotoFragment fragment = new PhotoFragment();
        Bundle args = new Bundle();
        // onlyThreeD is stored under the literal key "3d_locked", which onCreateView reads to hide
        // the eraser and blend buttons.
        args.putBoolean("3d_locked", onlyThreeD);
        args.putBoolean(POST_3D, post3D);

        args.putBoolean(POST_ERASE, postErase);
        args.putBoolean(FOCUS_SELECTED, eraseFocusSelected);

        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Mandatory empty constructor for the framework
     */
    public PhotoFragment() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_photo, container, false);

        view.findViewById(R.id.btn_back_photo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pops this panel; the 3D button's selection is reset in the view only, without a
                // setThreeDEnabled call.
                getFragmentManager().popBackStack();
                btnThreeD.setSelected(false);
            }
        });

        view.findViewById(R.id.btn_shadow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShadow();

            }
        });

        view.findViewById(R.id.btn_three_d).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleThreeD();
            }
        });

        view.findViewById(R.id.btn_eraser).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showEraser();
            }
        });

        view.findViewById(R.id.btn_blend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyBlend();
            }
        });

        view.findViewById(R.id.btn_erase_focus).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleEraseFocus(v);
            }
        });

        view.findViewById(R.id.btn_erase_undo).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                undoErase();
            }
        });

        ((SeekBar) view.findViewById(R.id.eraser_seek_bar)).setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Seek progress goes straight to the host as the eraser size, and scrubbing stays
                // true from touch down until release.
                callbacks.setEraserSize(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                callbacks.setEraserScrubbing(true);
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                callbacks.setEraserScrubbing(false);
            }
        });

        SeekBar opacityBar = (SeekBar) view.findViewById(R.id.opacity_seek_bar);
        // The progress is set before the listener is attached, so this initial value is not sent
        // back to the host through setOpacity.
        opacityBar.setProgress(opacity);
        opacityBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                callbacks.setOpacity(progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // These lookups must come before the argument checks below, because toggleThreeD and
        // showEraser use these fields.
        threeDInnerLayout = view.findViewById(R.id.three_d_inner_layout);
        eraserInnerLayout = view.findViewById(R.id.eraser_inner_layout);
        photoLayout = view.findViewById(R.id.photo_layout);

        btnThreeD = view.findViewById(R.id.btn_three_d);
        btnEraser = view.findViewById(R.id.btn_eraser);
        btnBlend = view.findViewById(R.id.btn_blend);
        btnEraseFocus = view.findViewById(R.id.btn_erase_focus);
        btnEraseUndo = view.findViewById(R.id.btn_erase_undo);

        // If POST_3D and POST_ERASE are both true, toggleThreeD runs first and hides the eraser
        // and blend buttons, then showEraser hides the 3D layout, deselects 3D and turns eraser
        // mode on.
        if (getArguments().getBoolean(POST_3D)) {
            toggleThreeD();
        }
        if (getArguments().getBoolean(POST_ERASE)) {
            showEraser();
        }

        if (getArguments().getBoolean("3d_locked")) {
            btnEraser.setVisibility(View.GONE);

            btnBlend.setVisibility(View.GONE);
        }

        // Only the button's look is set here; the host gets no setEraseFocus call for it.
        if (getArguments().getBoolean(FOCUS_SELECTED)) {
            btnEraseFocus.setSelected(true);
        }

        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        if (!(activity instanceof PhotoCallbacks)) {
            throw new RuntimeException(activity.toString()
                    + " must implement Callbacks");
        }

        callbacks = (PhotoCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // notify callback that this panel was detached
        callbacks.onPanelAction(getTag());
        callbacks = null;
    }

    public void showShadow() {
        // openShadowMenu waits until the hide animation ends. The resets below run at once.
        hidePanel(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // callbacks is read when the animation ends, not when the button is tapped.
                callbacks.openShadowMenu();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        // Leaves 3D off both in the button and on the host, and leaves eraser mode off with its
        // extra buttons hidden.
        btnThreeD.setSelected(false);
        callbacks.setThreeDEnabled(false);
        callbacks.setEraserMode(false);
        btnEraseFocus.setVisibility(View.GONE);
        btnEraseUndo.setVisibility(View.GONE);
    }

    /**
     * Flips the 3D selection but always shows the 3D layout and hides the eraser and blend
     * controls. For example, the first tap sends setThreeDEnabled(true) and the second sends
     * false, while the 3D layout stays visible and the hidden buttons stay hidden.
     */
    public void toggleThreeD() {
        boolean selected = !btnThreeD.isSelected();
        btnThreeD.setSelected(selected);
        threeDInnerLayout.setVisibility(View.VISIBLE);
        eraserInnerLayout.setVisibility(View.GONE);
        btnEraser.setVisibility(View.GONE);
        btnEraseFocus.setVisibility(View.GONE);
        btnEraseUndo.setVisibility(View.GONE);
        btnBlend.setVisibility(View.GONE);
        callbacks.setThreeDEnabled(btnThreeD.isSelected());
        callbacks.setEraserMode(false);
    }

    /**
     * Switches to the eraser controls and turns eraser mode on; 3D is reset here only in the
     * button's look.
     */
    public void showEraser() {
        threeDInnerLayout.setVisibility(View.GONE);
        eraserInnerLayout.setVisibility(View.VISIBLE);
        btnEraseFocus.setVisibility(View.VISIBLE);
        btnEraseUndo.setVisibility(View.VISIBLE);
        callbacks.setEraserMode(true);
        btnThreeD.setSelected(false);
    }

    /**
     * Works like showShadow, but the host hears applyBlendEffect after the hide and gets no
     * setThreeDEnabled call.
     */
    public void applyBlend() {
        hidePanel(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                callbacks.applyBlendEffect();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });

        btnThreeD.setSelected(false);
        callbacks.setEraserMode(false);
        btnEraseFocus.setVisibility(View.GONE);
        btnEraseUndo.setVisibility(View.GONE);
    }

    public void toggleEraseFocus(View v) {
        // v is the erase-focus button, so an unselected button becomes selected and the host
        // receives setEraseFocus(true).
        v.setSelected(!v.isSelected());
        callbacks.setEraseFocus(v.isSelected());
    }

    public void undoErase() {
        callbacks.undoEraseEffect();
    }

    public void setOpacity(int opacity) {
        // Only stores the value; a bar that already exists keeps its position.
        this.opacity = opacity;
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
