/*
 * Runs the photo editing screen. It loads the picked image into a GPU filter view and lets the
 * user stack text, artwork and photo layers on an edit desk above it. When sharing, it renders the
 * layers together with the filtered image into one exported picture. Bottom-bar buttons open
 * slide-up panel fragments, and this activity implements their callbacks, passing filter, crop,
 * orientation, font, shadow, eraser and blend changes to the filter view or to the selected layer.
 * Shared fields tie these paths together: selectedLayer is the highlighted layer, openMenuView is
 * the submenu shown in the soft keyboard's place, currentFragment is the last panel shown, and
 * layerItems mirrors the desk's layers for the drawer list.
 */
package co.dorvara.piclabstudio.ui;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.PaintDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.graphics.Palette;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.editdesk.EditDeskItem;
import co.dorvara.piclabstudio.editdesk.EditDeskLayout;
import co.dorvara.piclabstudio.editdesk.ErasableArtworkView;
import co.dorvara.piclabstudio.editdesk.EraseImageView;
import co.dorvara.piclabstudio.editdesk.PhotoItemView;
import co.dorvara.piclabstudio.editdesk.TextItemView;
import co.dorvara.piclabstudio.filter.FilterFactory;
import co.dorvara.piclabstudio.filter.PicLabView;
import co.dorvara.piclabstudio.fragments.AdjustFragment;
import co.dorvara.piclabstudio.fragments.ArtworkFragment;
import co.dorvara.piclabstudio.fragments.CropFragment;
import co.dorvara.piclabstudio.fragments.FiltersFragment;
import co.dorvara.piclabstudio.fragments.FontsFragment;
import co.dorvara.piclabstudio.fragments.OrientationFragment;
import co.dorvara.piclabstudio.fragments.PanelFragment;
import co.dorvara.piclabstudio.fragments.PhotoFragment;
import co.dorvara.piclabstudio.info.InfoActivity;
import co.dorvara.piclabstudio.model.ImageLayer;
import co.dorvara.piclabstudio.model.parse.Artwork;
import co.dorvara.piclabstudio.style.ActivityStyler;
import co.dorvara.piclabstudio.style.StylerCallback;
import co.dorvara.piclabstudio.ui.widget.DynamicListView;
import co.dorvara.piclabstudio.ui.widget.EraserView;
import co.dorvara.piclabstudio.analytics.AlbumIntentFactory;
import co.dorvara.piclabstudio.analytics.DisplayUtils;
import co.dorvara.piclabstudio.analytics.Logger;
import co.dorvara.piclabstudio.analytics.pdf.PdfLoaderFactory;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.larswerkman.holocolorpicker.ColorPicker;
import com.larswerkman.holocolorpicker.SVBar;

import java.util.ArrayList;

public class EditActivity extends Activity
        implements
        AdjustFragment.AdjustCallbacks,
        ArtworkFragment.ArtworkCallbacks, CropFragment.CropCallbacks,
        FiltersFragment.FiltersCallbacks, FontsFragment.FontsCallbacks,
        OrientationFragment.OrientationCallbacks, PhotoFragment.PhotoCallbacks,
        EditDeskLayout.EditDeskListener, StartOverDialogFragment.StartOverDialogListener {

    private static final String TAG = Logger.makeLogTag(EditActivity.class);
    /**
     * Created in onCreate on the main thread. It posts the 300 ms delayed panel openings that
     * follow a bar animation of the same length.
     */
    private Handler handler;

    /**
     * The keyboard submenu that is shown or sliding in; null when none is open. showMenu sets it,
     * and only the end of hideMenu's slide-down animation (or the artwork eraser's own back
     * button) clears it. So right after hideMenu is called it still points at the closing view.
     */
    private View openMenuView;
    /**
     * The last submenu that hideMenu closed. It is set to GONE again when the keyboard reappears,
     * so a closed panel cannot show under the keyboard menu.
     */
    private View previousMenuView;
    /**
     * The slide-in animator built by showMenu for openMenuView. It is kept so the keyboard
     * listener in onCreate can start it later, once the keyboard has gone, when showMenu held the
     * animation back for a typeable text layer.
     */
    private ObjectAnimator menuAnimator;

    private PicLabView filterView;

    /**
     * Switched between the add-text and edit-text strings, depending on whether a text layer is
     * captured on the desk.
     */
    private TextView addTextButtonLabel;

    /**
     * One entry per desk layer, shared with the drawer adapter and the drag-reorder list.
     * registerLayer inserts at index 0, and text, color, font and URL updates look entries up by
     * the desk's stack index. The list order and the desk order must therefore stay in step.
     */
    private ArrayList<ImageLayer> layerItems = new ArrayList<>();
    private NavDrawerAdapter layerAdapter;
    private DynamicListView layerList;
    private DrawerLayout drawerLayout;
    private LinearLayout navDrawer;
    private EditDeskLayout editDeskLayout;
    private ViewGroup topBar;
    private HorizontalScrollView bottomBar;
    private ViewGroup keyboardMenu;
    /**
     * The layer whose highlight is on. onViewHighlighted sets it and clears it on un-highlight,
     * and onViewDeleted also clears it. Most tool handlers act only when it is non-null and of the
     * expected layer type.
     */
    private EditDeskItem selectedLayer;
    /**
     * Starts as a resource guess and is replaced by the measured keyboard height each time the
     * keyboard opens. Submenus use it as their inner height so they fill the space the keyboard
     * took.
     */
    private int keyboardHeight = 0;

    /**
     * Tracks what the bars were last animated to, so the two setters skip repeat animations. Both
     * start true to match the inflated layout.
     */
    private boolean topBarVisible = true;
    private boolean bottomBarVisible = true;
    /**
     * Set when a text layer loses its highlight and is put back into editing. The next
     * onViewCaptured then skips re-showing the bottom bar once, and resets the flag.
     */
    private boolean suppressFocusRestore = false;
    /**
     * While true, onPanelAction leaves the bottom bar hidden when a panel closes. It is set when a
     * text layer is highlighted over an open panel, and cleared just before the fonts panel is
     * shown.
     */
    private boolean keepBottomHidden = false;
    /**
     * The orientation panel's steps since it opened, for onReset: degrees turned, or one of the
     * flip steps below.
     */
    private final ArrayList<Integer> orientationSteps = new ArrayList<>();
    /**
     * Recorded in the same list as rotation degrees; onReset tells the entries apart by these two
     * values.
     */
    private static final int FLIP_HORIZONTAL_STEP = 1;
    private static final int FLIP_VERTICAL_STEP = 2;

    /**
     * Last fragment handed to showFragment. It is not cleared when that panel is popped, so
     * callers also check isVisible and isPanelHidden before treating a panel as open.
     */
    private PanelFragment currentFragment;
    /**
     * Progress at the previous event of the horizontal or vertical position bar. It turns the
     * bar's absolute progress into step-by-step moves, and both bars share it.
     */
    private int lastSeekProgress;
    /**
     * The curve as a fraction of the maximum curve, taken when a size drag starts so the bend can
     * be scaled to the new size. Zero means no curve needs keeping.
     */
    private float curveRatio = 0;
    /**
     * Gap between the layer's rotation and the rotation bar's centered degree, taken at drag
     * start, so dragging continues from the current angle instead of jumping.
     */
    private float rotationBase = 0;

    /**
     * Set when a text layer is turned into a photo layer through the 3D or eraser dialog. The next
     * new PhotoFragment receives these flags, and they are then cleared.
     */
    private boolean distortionApplied = false;
    private boolean eraserApplied = false;
    /**
     * Once the user accepts the blend warning, it is not shown again for this activity instance.
     */
    private boolean blendWarningAccepted = false;

    /**
     * Brush-size preview placed on the desk while the photo panel's eraser size bar is dragged.
     */
    private EraserView eraserView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A non-null bundle means the system recreated the activity. The edit state lives only in
        // fields and views, so this instance finishes instead of restoring. The setup below still
        // runs before it closes.
        if (savedInstanceState != null) {
            finish();
        }

        setContentView(R.layout.activity_edit);

        // A high memory category lets Glide keep more decoded bitmaps in its memory cache while
        // large images are edited.
        Glide.get(this).setMemoryCategory(MemoryCategory.HIGH);

        // Must come after setContentView, because it looks up the drawer views.
        setupDrawer();

        // The whole screen fades in from transparent over 250 ms.
        View contentRoot = findViewById(R.id.main_content);
        if (contentRoot != null) {
            contentRoot.setAlpha(0);
            contentRoot.animate().alpha(1f).setDuration(250);
        }

        handler = new Handler();

        topBar = (ViewGroup) findViewById(R.id.top_bar);
        bottomBar = (HorizontalScrollView) findViewById(R.id.bottom_bar);
        editDeskLayout = (EditDeskLayout) findViewById(R.id.edit_desk_layout);
        filterView = (PicLabView) findViewById(R.id.piclab_filter_view);
        keyboardMenu = (ViewGroup) findViewById(R.id.keyboard_menu);

        addTextButtonLabel = (TextView) findViewById(R.id.tv_bottom_add_text);

        // Desk events (layer captured, highlighted, deleted, and taps on empty space) come back to
        // the EditDeskListener methods below.
        editDeskLayout.setListener(this);

        // Used only until the keyboard is first measured. A submenu opened before then gets this
        // height.
        keyboardHeight = getResources().getDimensionPixelSize(R.dimen.keyboard_height_assumption);

        if (getIntent() != null) {
            // The image to edit arrives as the launching intent's data URI.
            loadImage(getIntent().getData());
        }

        findViewById(R.id.close_keyboard_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (selectedLayer != null) {
                    // A blend preview hides the layer and draws it through the filter view.
                    // Cancelling must make the layer visible again, or it would stay hidden.
                    if (filterView.isPreviewing()) {
                        selectedLayer.setVisibility(View.VISIBLE);
                        filterView.cancelPreview();
                    }
                    selectedLayer.setHighlighted(false);
                }
            }
        });

        // The first child of the content frame, that is, the root of activity_edit; setContentView
        // must already have run.
        final View contentView = getContentRoot(this);
        // The soft keyboard has no direct callback, so each layout pass compares the root's height
        // with the visible window frame. Only a change between shown and hidden triggers any
        // action.
        contentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            private final Rect visibleFrame = new Rect();
            // 100 dp in pixels. Smaller height gaps, such as system bars, do not count as a
            // keyboard.
            private final int threshold = Math.round(DisplayUtils.dpToPx(100.0F, EditActivity.this));

            private boolean keyboardShown = false;

            @Override
            public void onGlobalLayout() {
                contentView.getWindowVisibleDisplayFrame(visibleFrame);
                // For example, a root 1920 px tall with a visible frame 1000 px tall gives 920,
                // above a 300 px threshold at 3x density, so the keyboard counts as shown.
                final int heightDiff = contentView.getRootView().getHeight() - visibleFrame.height();
                final boolean shownNow = heightDiff > threshold;
                if (shownNow != keyboardShown) {
                    keyboardShown = shownNow;
                    if (shownNow) {
                        if (previousMenuView != null) {
                            previousMenuView.setVisibility(View.GONE);
                        }
                        // The visible frame also leaves out the status bar, so its height is
                        // subtracted. With a 920 px gap and a 75 px status bar, the keyboard menu
                        // sits 845 px up, just above the keys.
                        keyboardHeight = heightDiff - DisplayUtils.getStatusBarHeight(EditActivity.this);
                        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) keyboardMenu.getLayoutParams();
                        params.bottomMargin = keyboardHeight;
                        keyboardMenu.setLayoutParams(params);
                        // The keyboard menu is shown only for a text layer. First the paragraph
                        // button icon is set to match the layer's current alignment. Each branch
                        // accepts both the plain gravity and the combined value that the paragraph
                        // button writes.
                        if (selectedLayer != null && selectedLayer instanceof TextItemView) {
                            TextItemView itvSelectedLayer = (TextItemView) selectedLayer;
                            Button paragraphButton = (Button) findViewById(R.id.paragraph_button);
                            if (itvSelectedLayer.getDynamicTextAlignment() == Gravity.CENTER
                                    || itvSelectedLayer.getDynamicTextAlignment() == 33) {
                                paragraphButton.setBackgroundResource(R.drawable.keyboard_menu_paragraph_center);
                            } else if (itvSelectedLayer.getDynamicTextAlignment() == Gravity.LEFT
                                    || itvSelectedLayer.getDynamicTextAlignment() == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
                                paragraphButton.setBackgroundResource(R.drawable.keyboard_menu_paragraph_left);
                            } else if (itvSelectedLayer.getDynamicTextAlignment() == Gravity.RIGHT
                                    || itvSelectedLayer.getDynamicTextAlignment() == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)) {
                                paragraphButton.setBackgroundResource(R.drawable.keyboard_menu_paragraph_right);
                            }
                            keyboardMenu.setVisibility(View.VISIBLE);
                        }
                    } else if (openMenuView != null && selectedLayer != null && selectedLayer instanceof TextItemView) {
                        menuAnimator.start();
                    } else {
                        // With no submenu waiting, closing the keyboard removes the keyboard menu.
                        // If a layer is still captured, the fonts panel opens, and
                        // keepBottomHidden is cleared so the bottom bar can come back when that
                        // panel closes.
                        keyboardMenu.setVisibility(View.GONE);
                        if (editDeskLayout.getCapturedDynamicView() != null) {
                            keepBottomHidden = false;
                            showFragment(new FontsFragment(), "fonts_fragment", getResources().getDimensionPixelSize(R.dimen.bottom_fragment_fonts_height));
                        }
                    }
                }
            }
        });
    }

    /**
     * Wires the layer drawer: its menu button opens it, its add button inserts a text layer, a
     * tapped row selects that layer, and a drag moves the layer on the desk. Sliding the drawer
     * also moves the main content and the bottom bar.
     */
    private void setupDrawer() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        navDrawer = (LinearLayout) findViewById(R.id.navdrawer);

        findViewById(R.id.btn_slide_menu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The highlight is dropped before opening, so no layer stays selected while the
                // drawer covers the screen.
                if (selectedLayer != null) {
                    selectedLayer.setHighlighted(false);
                }
                drawerLayout.openDrawer(Gravity.START);
            }
        });

        findViewById(R.id.add_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                insertLayer(new TextItemView(EditActivity.this));
                drawerLayout.closeDrawer(Gravity.START);
            }
        });

        // Drawer rows are in the same order as the desk's dynamic views, so a row index is also a
        // desk index.
        layerList = (DynamicListView) findViewById(R.id.navdrawer_items_list);

        layerAdapter = new NavDrawerAdapter(this, layerItems);
        layerList.setAdapter(layerAdapter);
        layerList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // The list gets the same ArrayList as the adapter, so a drag reorders layerItems in place.
        // The callback below then moves the desk view, keeping both orders the same.
        layerList.setDynamicViewItemList(layerItems);

        layerList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int itemIndex, long itemId) {
                selectLayer(itemIndex);
            }
        });

        drawerLayout.setDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // The content follows the drawer edge: a 300 px drawer half open (offset 0.5)
                // moves the content 150 px right.
                findViewById(R.id.main_content).setTranslationX(navDrawer.getWidth() * slideOffset);
            }

            @Override
            public void onDrawerClosed(View drawerView) {
                filterView.setCropVisible(false);
            }

            @Override
            public void onDrawerOpened(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {
                // While the drawer is being dragged or is settling, the crop-visible flag is set.
                // If the drawer is still open at that point, the bottom bar returns unless a panel
                // is showing; otherwise the bar is hidden.
                if (newState != DrawerLayout.STATE_IDLE) {
                    filterView.setCropVisible(true);
                    if (drawerLayout.isDrawerOpen(Gravity.START)) {
                        if (currentFragment == null || !currentFragment.isVisible()) {
                            setBottomBarVisible(true);
                        }
                    } else {
                        setBottomBarVisible(false);
                    }
                }
            }
        });

        drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, Gravity.START);
        // Locked closed, so an edge swipe cannot open the drawer; only the menu button opens it,
        // from code.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        // A fully transparent scrim, so the content is not dimmed while the drawer is open.
        drawerLayout.setScrimColor(Color.parseColor("#00FFFFFF"));

        layerList.setCallback(new DynamicListView.ItemMoveCallback() {
            @Override
            public void onItemMoved(int oldPosition, int newPosition) {
                editDeskLayout.moveDynamicView(oldPosition, newPosition);
            }
        });
    }

    /**
     * Text layers get a watcher that copies every edit into their drawer entry, found by the desk
     * stack index, so the drawer label updates as the user types. The watcher reads the layer's
     * stack index when text changes, not when it is added, so it stays right after reordering.
     */
    private void registerLayer(final EditDeskItem layer) {
        if (layer instanceof TextItemView) {
            ((EditText) layer.getInsideView()).addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                    layerItems.get(editDeskLayout.getStackIndex(layer)).text = charSequence.toString();
                    layerAdapter.notifyDataSetChanged();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                }
            });
        }
        // The newest layer goes to the top of the drawer list.
        layerItems.add(0, layer.getItemData());
        layerAdapter.setItems(layerItems);
    }

    /**
     * The drawer closes and the layer at that desk index enters editing mode; index is a drawer
     * row, which matches the desk order.
     */
    private void selectLayer(int index) {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(Gravity.START);
        }
        EditDeskItem layer = editDeskLayout.getDynamicViewAt(index);
        layer.setEditing(true);
    }

    /**
     * Expects the content view to be set already, otherwise the content frame has no child to
     * return.
     */
    private static View getContentRoot(final Activity activity) {
        final ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        return content.getChildAt(0);
    }

    /**
     * Share first drops the highlight and closes the top-most open menu or panel with one back
     * press. If no blend preview is running, it then renders every layer over the filtered image
     * and opens ShareActivity with the saved file's URI. During a preview nothing is exported.
     */
    public void onShareClicked(View view) {
        if (selectedLayer != null) {
            selectedLayer.setHighlighted(false);
        }

        // One back press closes a submenu if one is open, otherwise the visible panel; both are
        // closed by the same path the back key uses.
        if (openMenuView != null || (currentFragment != null && currentFragment.isVisible() && !currentFragment.isPanelHidden())) {
            onBackPressed();
        }

        if (!filterView.isPreviewing()) {
            final ProgressBar progressBar = (ProgressBar) findViewById(R.id.progress_bar);
            progressBar.setVisibility(View.VISIBLE);
            // The capture runs after 300 ms, the length of the menu and bar animations started
            // above.
            filterView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Bitmap[] overlays = new Bitmap[layerItems.size()];
                    float[] offsetsX = new float[overlays.length];
                    float[] offsetsY = new float[overlays.length];
                    float[] rotates = new float[overlays.length];
                    for (int i = 0; i < overlays.length; i++) {
                        // Arrays are filled in reverse desk order: with 3 layers, desk index 0
                        // goes to slot 2, 1 to 1, and 2 to 0.
                        int target = overlays.length - i - 1;
                        EditDeskItem layer = editDeskLayout.getDynamicViewAt(i);
                        overlays[target] = layer.captureBitmap();
                        // Offsets are measured against the filter view's input size, the image's
                        // own pixel size, so each overlay lands in the same place on the full-size
                        // export.
                        offsetsX[target] = layer.computeOffsetX(filterView.getInputWidth());
                        offsetsY[target] = layer.computeOffsetY(filterView.getInputHeight());
                        rotates[target] = layer.getRotateDegree();
                    }
                    filterView.exportImage(overlays, offsetsX, offsetsY, rotates, new GPUImageView.OnPictureSavedListener() {
                        @Override
                        public void onPictureSaved(final Uri uri) {
                            progressBar.setVisibility(View.GONE);
                            // The share screen is started only from onStyled, after the styler has
                            // been applied to this activity.
                            ActivityStyler.getInstance().apply(EditActivity.this, new StylerCallback() {
                                @Override
                                public void onStyled() {
                                    Intent shareIntent = new Intent(EditActivity.this, ShareActivity.class);
                                    shareIntent.setData(uri);
                                    startActivity(shareIntent);
                                }
                            });
                        }
                    });
                }
            }, 300);
        }
    }

    /**
     * Bound from the layout to the bottom bar buttons. Most panel buttons hide the bottom bar at
     * once and open their panel 300 ms later, once the bar's slide-out has finished. A panel
     * already in the fragment manager is restored rather than created again, so it keeps its
     * state.
     */
    public void btnBottomBarItemClicked(View view) {
        switch (view.getId()) {
            case R.id.btn_bottom_cancel:
                showExitDialog();
                break;
            case R.id.btn_bottom_filters:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FiltersFragment filterFragment = (FiltersFragment) getFragmentManager().findFragmentByTag("filter_fragment");
                        if (filterFragment != null) {
                            // Re-open the fragment
                            filterFragment.restorePanel();
                        } else {
                            showFragment(new FiltersFragment(), "filter_fragment", getResources().getDimensionPixelSize(R.dimen.bottom_fragment_filters_height));
                        }
                    }
                }, 300);
                setBottomBarVisible(false);
                break;
            case R.id.btn_bottom_artwork:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ArtworkFragment artworkFragment = (ArtworkFragment) getFragmentManager().findFragmentByTag("artwork_fragment");
                        if (artworkFragment != null) {
                            artworkFragment.restorePanel();
                        } else {
                            showFragment(new ArtworkFragment(), "artwork_fragment", getResources().getDimensionPixelSize(R.dimen.bottom_fragment_artwork_height));
                        }
                    }
                }, 300);
                setBottomBarVisible(false);
                break;
            case R.id.btn_bottom_adjust:
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AdjustFragment adjustFragment = (AdjustFragment) getFragmentManager().findFragmentByTag("adjust_fragment");
                        if (adjustFragment != null) {
                            adjustFragment.restorePanel();
                        } else {
                            // The adjust panel uses the same height as the filters panel.
                            showFragment(new AdjustFragment(), "adjust_fragment", getResources().getDimensionPixelSize(R.dimen.bottom_fragment_filters_height));
                        }
                    }
                }, 300);
                setBottomBarVisible(false);
                break;
            case R.id.btn_bottom_orientation:
                // Cleared whenever the panel opens, so reset undoes only the steps made since
                // then.
                orientationSteps.clear();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        showFragment(new OrientationFragment(), "orientation_fragment", getResources().getDimensionPixelSize(R.dimen.bottom_fragment_orientation_height));
                    }
                }, 300);
                setBottomBarVisible(false);
                break;
            case R.id.btn_bottom_crop:
                // Cropping only opens when both sides of the photo exceed 320 px; otherwise a warning
                // is shown.
                if (filterView.getInputWidth() > 320 && filterView.getInputHeight() > 320) {
                    // Crop mode is switched on for both views, and the top bar is hidden as well.
                    // onPanelAction reverses all three when the crop panel closes, and onApplyCrop
                    // turns crop mode off after cropping.
                    filterView.setCropActive(true);
                    editDeskLayout.setCropEnabled(true);
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFragment(new CropFragment(), "crop_fragment", getResources().getDimensionPixelSize(R.dimen.bottom_fragment_crop_height));
                        }
                    }, 300);
                    setBottomBarVisible(false);
                    setTopBarVisible(false);
                } else {
                    showCropWarning();
                }
                break;
            case R.id.btn_bottom_add_text:
                // The same button edits or adds: a captured text layer opens the fonts panel,
                // otherwise a new empty text layer is added.
                if (editDeskLayout.getCapturedDynamicView() != null && editDeskLayout.getCapturedDynamicView() instanceof TextItemView) {
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showFragment(new FontsFragment(), "fonts_fragment", getResources().getDimensionPixelSize(R.dimen.bottom_fragment_fonts_height));
                        }
                    }, 300);
                    setBottomBarVisible(false);
                } else {
                    insertLayer(new TextItemView(this));
                }
                break;
            case R.id.btn_bottom_add_photo:
                // Request code 1 is the one onActivityResult checks for the picked photo.
                startActivityForResult(AlbumIntentFactory.createPickIntent(), 1);
                break;
            case R.id.btn_bottom_info:
                ActivityStyler.getInstance().apply(this, new StylerCallback() {
                    @Override
                    public void onStyled() {
                        Intent infoIntent = new Intent(EditActivity.this, InfoActivity.class);
                        startActivity(infoIntent);
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Bound from the layout to the buttons on the keyboard menu; each acts on the selected layer.
     */
    public void onKeyboardMenuClicked(View view) {
        switch (view.getId()) {
            case R.id.color_picker_font_button:
                showColorMenu(keyboardHeight);
                break;
            case R.id.tools_button:
                // Opens the text-adjust submenu and binds its six bars again each time, with new
                // listeners that replace the old ones. The position, size and rotation bars start
                // centered each time because they work relative to the layer's current state.
                showMenu(findViewById(R.id.text_adjustment_layout), findViewById(R.id.text_adjustment_inner_layout), keyboardHeight);
                // Below Lollipop the kerning row is hidden.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    findViewById(R.id.layout_kerning).setVisibility(View.GONE);
                }
                final SeekBar kerningSeek = (SeekBar) findViewById(R.id.seekbar_kerning);
                if (selectedLayer instanceof TextItemView) {
                    // The kerning bar is centered on zero spacing: with max 100, spacing 0 shows
                    // as 50, and spacing -10 as 40. The listener below reverses this.
                    kerningSeek.setProgress((int) ((TextItemView) selectedLayer).getSpacing() + kerningSeek.getMax() / 2);
                }
                kerningSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && selectedLayer instanceof TextItemView) {
                            TextItemView itvSelectedLayer = (TextItemView) selectedLayer;
                            int kerningRatio = progress - seekBar.getMax() / 2;
                            itvSelectedLayer.setSpacing(kerningRatio);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        if (selectedLayer instanceof TextItemView) {
                            TextItemView itvSelectedLayer = (TextItemView) selectedLayer;
                            // Changing the spacing changes how far the text can curve, so the
                            // curve bar's range is rescaled.
                            updateCurveBar(itvSelectedLayer);
                        }
                    }
                });
                // The cast is reused below for the starting text size. The instanceof checks that
                // follow only exclude a null selection.
                final SeekBar curveSeek = (SeekBar) findViewById(R.id.seekbar_curve);
                TextItemView itvSelectedLayer = (TextItemView) selectedLayer;
                if (itvSelectedLayer instanceof TextItemView) {
                    // The curve bar is symmetric around straight text. With a maximum curve of 40
                    // the bar runs 0 to 80, and a curve of -10 sits at 30.
                    curveSeek.setMax(itvSelectedLayer.getMaxCurve() * 2);
                    if (itvSelectedLayer.getCurve() == 0) {
                        curveSeek.setProgress(curveSeek.getMax() / 2);
                    } else {
                        curveSeek.setProgress(itvSelectedLayer.getCurve() + curveSeek.getMax() / 2);
                    }
                }
                curveSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && selectedLayer instanceof TextItemView) {
                            TextItemView itvSelectedLayer = (TextItemView) selectedLayer;
                            // Curving applies only to single-line text. For multi-line text,
                            // starting a drag shows an alert instead.
                            if (itvSelectedLayer.getTextLineCount() == 1) {
                                int curveRatio = progress - seekBar.getMax() / 2;
                                itvSelectedLayer.setCurve(curveRatio);
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        if (selectedLayer instanceof TextItemView) {
                            TextItemView itvSelectedLayer = (TextItemView) selectedLayer;
                            if (itvSelectedLayer.getTextLineCount() == 1) {
                                // The bar's range is read again on each drag, because the maximum
                                // curve changes with the text and its size.
                                seekBar.setMax(itvSelectedLayer.getMaxCurve() * 2);
                            } else {
                                AlertDialog.Builder curveAlert = new AlertDialog.Builder(EditActivity.this);
                                curveAlert.setMessage(getString(R.string.curve_is_disabled_more_than_one_line))
                                        .setNegativeButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialogInterface, int which) {
                                                dialogInterface.cancel();
                                            }
                                        });
                                AlertDialog dialog = curveAlert.create();
                                dialog.show();
                            }
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                SeekBar horizontalSeek = (SeekBar) findViewById(R.id.seekbar_horizontal);
                horizontalSeek.setProgress(horizontalSeek.getMax() / 2);
                horizontalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && selectedLayer instanceof TextItemView) {
                            // Moves are step by step: going from 50 to 55 moves the layer (55 -
                            // 50) × 0.6 = 3 px right. Storing the new progress makes the next
                            // event a step from here.
                            int offset = lastSeekProgress - progress;
                            ((TextItemView) selectedLayer).translateBy(-offset * 0.6f, 0f);
                            lastSeekProgress = progress;
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // Starting from the thumb's position at touch-down keeps the first move
                        // from jumping.
                        lastSeekProgress = seekBar.getProgress();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                SeekBar verticalSeek = (SeekBar) findViewById(R.id.seekbar_vertical);
                verticalSeek.setProgress(verticalSeek.getMax() / 2);
                verticalSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && selectedLayer instanceof TextItemView) {
                            int offset = lastSeekProgress - progress;
                            ((TextItemView) selectedLayer).translateBy(0f, -offset * 0.6f);
                            lastSeekProgress = progress;
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        lastSeekProgress = seekBar.getProgress();
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });
                SeekBar sizeSeek = (SeekBar) findViewById(R.id.seekbar_size);
                sizeSeek.setProgress(sizeSeek.getMax() / 2);
                // The size bar's scale is fixed when the menu opens: progress p means p/100 of the
                // text size at that moment. For text at 40 px, progress 150 asks for 60 px. If the
                // text is 50 px now, rescaleText gets 1.2.
                final float textSize;
                if (itvSelectedLayer instanceof TextItemView) {
                    textSize = itvSelectedLayer.getTextSize();
                } else {
                    textSize = 0;
                }
                sizeSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && selectedLayer instanceof TextItemView) {
                            TextItemView itvSelectedLayer = (TextItemView) selectedLayer;
                            // Progress 0 is skipped, because it would ask for zero-size text.
                            if (progress != 0) {
                                float scaledTextSize = progress / 100f * textSize;
                                itvSelectedLayer.rescaleText(scaledTextSize / itvSelectedLayer.getTextSize());
                                // A curve taken at drag start is reapplied at the same fraction of
                                // the new maximum: ratio 0.5 with a new maximum of 60 gives 30.
                                if (curveRatio != 0) {
                                    itvSelectedLayer.setCurve((int) (curveRatio * itvSelectedLayer.getMaxCurve()));
                                }
                            }
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        TextItemView itvSelectedLayer = (TextItemView) selectedLayer;
                        if (itvSelectedLayer.getCurve() != 0) {
                            curveRatio = (float) itvSelectedLayer.getCurve() / itvSelectedLayer.getMaxCurve();
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        // Cleared so that a later size drag on uncurved text does not apply an old
                        // ratio.
                        curveRatio = 0;
                        if (selectedLayer instanceof TextItemView) {
                            TextItemView itvSelectedLayer = (TextItemView) selectedLayer;
                            updateCurveBar(itvSelectedLayer);
                        }
                    }
                });
                SeekBar rotateSeek = (SeekBar) findViewById(R.id.seekbar_rotation);
                rotateSeek.setProgress(rotateSeek.getMax() / 2);
                rotateSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        if (fromUser && selectedLayer instanceof TextItemView) {
                            // Angle = thumb degree + rotationBase. For a layer at 30° with the
                            // thumb centered, the base is 30, and dragging 15 steps right gives
                            // 45°.
                            int degree = progress - seekBar.getMax() / 2;
                            ((TextItemView) selectedLayer).setRotateDegree(degree + rotationBase);
                        }
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        if (selectedLayer instanceof TextItemView) {
                            TextItemView itvSelectedLayer = (TextItemView) selectedLayer;
                            int degree = seekBar.getProgress() - seekBar.getMax() / 2;
                            rotationBase = itvSelectedLayer.getRotateDegree() - degree;
                        }
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                });

                break;
            case R.id.three_d_button:
                // After confirmation the text layer becomes a photo layer, which cannot be edited
                // as text. The flag makes the photo panel that opens next start in 3D distortion.
                if (selectedLayer instanceof TextItemView) {
                    AlertDialog.Builder dialogAlert = new AlertDialog.Builder(this);
                    dialogAlert.setTitle(getString(R.string.activating_3d_distortion))
                            .setMessage(getString(R.string.you_will_not_be_able_to_edit_your_text_distortion))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    distortionApplied = true;
                                    if (selectedLayer instanceof TextItemView) {
                                        TextItemView itvSelectedLayer = (TextItemView) selectedLayer;
                                        removeTextLayer(itvSelectedLayer);
                                    }
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.cancel();
                                }
                            });
                    AlertDialog dialog = dialogAlert.create();
                    dialog.show();
                }
                break;
            case R.id.shadow_button:
                showShadowMenu(keyboardHeight);
                break;
            case R.id.paragraph_button:
                // Each tap cycles the alignment center → left → right → center and swaps the icon
                // to match.
                if (selectedLayer != null && selectedLayer instanceof TextItemView) {
                    itvSelectedLayer = (TextItemView) selectedLayer;
                    Button paragraphButton = (Button) findViewById(R.id.paragraph_button);
                    if (itvSelectedLayer.getDynamicTextAlignment() == Gravity.CENTER
                            || itvSelectedLayer.getDynamicTextAlignment() == 33) {
                        itvSelectedLayer.setDynamicTextAlignment(Gravity.LEFT | Gravity.CENTER_VERTICAL);
                        paragraphButton.setBackgroundResource(R.drawable.keyboard_menu_paragraph_left);
                    } else if (itvSelectedLayer.getDynamicTextAlignment() == Gravity.LEFT
                            || itvSelectedLayer.getDynamicTextAlignment() == (Gravity.LEFT | Gravity.CENTER_VERTICAL)) {
                        itvSelectedLayer.setDynamicTextAlignment(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
                        paragraphButton.setBackgroundResource(R.drawable.keyboard_menu_paragraph_right);
                    } else if (itvSelectedLayer.getDynamicTextAlignment() == Gravity.RIGHT
                            || itvSelectedLayer.getDynamicTextAlignment() == (Gravity.RIGHT | Gravity.CENTER_VERTICAL)) {
                        itvSelectedLayer.setDynamicTextAlignment(Gravity.CENTER);
                        paragraphButton.setBackgroundResource(R.drawable.keyboard_menu_paragraph_center);
                    }
                }
                break;
            case R.id.eraser_button:
                // Same conversion as 3D, but the flag makes the next photo panel start in eraser
                // mode.
                if (selectedLayer != null && selectedLayer instanceof TextItemView) {
                    AlertDialog.Builder dialogAlert = new AlertDialog.Builder(this);
                    dialogAlert.setTitle(getString(R.string.activating_layer_eraser))
                            .setMessage(getString(R.string.you_will_not_be_able_to_edit_your_text))
                            .setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    eraserApplied = true;
                                    TextItemView itvSelectedLayer = (TextItemView) selectedLayer;
                                    removeTextLayer(itvSelectedLayer);
                                    dialogInterface.dismiss();
                                }
                            })
                            .setNegativeButton(getString(R.string.no), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    dialogInterface.cancel();
                                }
                            });
                    AlertDialog dialog = dialogAlert.create();
                    dialog.show();
                }
                break;
            case R.id.blend_button:
                setupBlendMenu();
                break;
        }
    }

    /**
     * The photo copy is added and registered (so it appears in the drawer) before the text view is
     * removed from the desk. The desk then re-syncs its child offsets for the changed set of
     * children.
     */
    private void removeTextLayer(TextItemView itvSelectedLayer) {
        // Remove text layer
        insertLayer(itvSelectedLayer.convertToPhotoItem(getApplicationContext()));
        itvSelectedLayer.remove();
        editDeskLayout.removeView(itvSelectedLayer);
        editDeskLayout.syncChildOffsets();
    }

    /**
     * Progress is scaled to keep its place in the new range. Old max 80 with progress 60, new max
     * 100, gives 75; the center, 40 of 80, stays the center at 50 of 100.
     */
    private void updateCurveBar(TextItemView itvSelectedLayer) {
        SeekBar curveSeek = ((SeekBar) findViewById(R.id.seekbar_curve));
        int oldMax = curveSeek.getMax();
        int oldProgress = curveSeek.getProgress();
        curveSeek.setMax(itvSelectedLayer.getMaxCurve() * 2);
        float scaledProgress = (float) oldProgress / oldMax * curveSeek.getMax();
        curveSeek.setProgress((int) scaledProgress);
    }

    /**
     * Binds the shadow submenu to the selected layer each time it opens. The default back action
     * closes the menu and gives typing back to a text layer. Artwork and photo callers call this
     * first and then replace that listener, so the order of those calls matters.
     */
    private void showShadowMenu(int height) {
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById(R.id.back_shadow_layout).getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin,
                (int) getResources().getDimension(R.dimen.keyboard_layout_close_button_margin_normal));
        findViewById(R.id.back_shadow_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenu(false, true, null, null, 0);
            }
        });
        showMenu(findViewById(R.id.shadow_layout), findViewById(R.id.shadow_inner_layout), height);
        if (selectedLayer != null) {
            Switch shadowSwitch = (Switch) findViewById(R.id.shadow_switch);
            shadowSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean checked) {
                    if (selectedLayer != null) {
                        selectedLayer.setShadowEnabled(checked);
                    }
                }
            });
            // setChecked calls the listener only on a real change. Going false then true makes the
            // listener fire with true, so every opening turns the shadow on, even if the switch
            // was already checked.
            shadowSwitch.setChecked(false);
            shadowSwitch.setChecked(true);
            SeekBar seekBar = (SeekBar) findViewById(R.id.distance_seek_bar);
            seekBar.setProgress((int) selectedLayer.getShadowDistanceProgress());
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (selectedLayer != null) {
                        selectedLayer.setShadowDistanceProgress(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            seekBar = (SeekBar) findViewById(R.id.intensity_seek_bar);
            // The bar holds four steps per radius unit: a radius of 2.5 shows as 10, and progress
            // 10 sets 2.5.
            seekBar.setProgress((int) (selectedLayer.getShadowRadius() * 4));
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (selectedLayer != null) {
                        selectedLayer.setShadowRadius(progress / 4f);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
            seekBar = (SeekBar) findViewById(R.id.shadow_opacity_seek_bar);
            seekBar.setProgress(selectedLayer.getShadowAlpha());
            seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override
                public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                    if (selectedLayer != null) {
                        selectedLayer.setShadowOpacity(progress);
                    }
                }

                @Override
                public void onStartTrackingTouch(SeekBar seekBar) {

                }

                @Override
                public void onStopTrackingTouch(SeekBar seekBar) {

                }
            });
        }

        // The swatch strip is rebuilt on every opening, one equal-weight cell per entry of the
        // colors array.
        LinearLayout colorsLayout = (LinearLayout) findViewById(R.id.colors_linear_layout);
        TypedArray colors = getResources().obtainTypedArray(R.array.colors);
        colorsLayout.removeAllViews();
        View colorView;
        for (int i = 0; i < colors.length(); i++) {
            colorView = new FrameLayout(this);
            colorView.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
            colorView.setBackgroundColor(colors.getColor(i, 0));
            colorsLayout.addView(colorView);
        }
        // A single touch handler on the strip hit-tests each swatch, so dragging across the strip
        // changes the shadow color as it goes. Event coordinates and child hit rects are both in
        // the strip's own space.
        colorsLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                    case MotionEvent.ACTION_MOVE:
                    case MotionEvent.ACTION_UP:
                        for (int i = 0; i < ((LinearLayout) view).getChildCount(); i++) {
                            View colorView = ((LinearLayout) view).getChildAt(i);
                            Rect outRect = new Rect();
                            colorView.getHitRect(outRect);
                            if (outRect.contains((int)motionEvent.getX(), (int)motionEvent.getY())) {
                                // The array is obtained and recycled on each hit, because the one
                                // used to build the strip is recycled when this method returns.
                                TypedArray colors = getResources().obtainTypedArray(R.array.colors);
                                if (selectedLayer != null) {
                                    selectedLayer.setShadowColor(colors.getColor(i, 0));
                                }
                                colors.recycle();
                            }
                        }
                        break;
                }
                return true; // So that onClick is not triggered
            }
        });
        colors.recycle();
    }

    /**
     * Row 0 means no blend and restores the layer. Any other row draws the selected layer onto a
     * transparent bitmap the size of the image. It then hides the layer and previews that bitmap
     * blended by the filter view. The row-to-filter mapping must follow the order of the
     * blend_types array.
     */
    private void setupBlendMenu() {
        filterView.setCropVisible(false);
        setTopBarVisible(false);
        showMenu(findViewById(R.id.blend_layout), findViewById(R.id.layout_blend_inner), keyboardHeight);
        String[] blendTypes = getResources().getStringArray(R.array.blend_types);
        final ListView lvBlendType = (ListView) findViewById(R.id.lv_blend_type);
        final BlendTypeAdapter adapter = new BlendTypeAdapter(this, R.layout.list_item_blend_type, blendTypes);
        lvBlendType.setAdapter(adapter);
        lvBlendType.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        lvBlendType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(final AdapterView<?> adapterView, final View view, final int position, final long id) {
                adapter.setSelectedIndex(position);
                adapter.notifyDataSetChanged();
                if (position == 0) {
                    selectedLayer.setVisibility(View.VISIBLE);
                    filterView.cancelPreview();
                } else {
                    if (!blendWarningAccepted) {
                        AlertDialog.Builder dialogAlert = new AlertDialog.Builder(EditActivity.this);
                        dialogAlert.setTitle(getString(R.string.blending_warning))
                                .setMessage(getString(R.string.if_you_blend_your_image))
                                .setPositiveButton(getString(R.string.okay), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        blendWarningAccepted = true;
                                        // After acceptance the same click is handled again. With
                                        // the flag now set, it goes straight to the preview
                                        // branch.
                                        onItemClick(adapterView, view, position, id);
                                        dialogInterface.dismiss();
                                    }
                                })
                                .setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int which) {
                                        dialogInterface.cancel();
                                    }
                                }).show();
                    } else {
                        // An empty canvas with the input image's pixel size, so the layer's
                        // position matches the base image in the preview.
                        Bitmap bmBase = Bitmap.createBitmap(filterView.getInputWidth(), filterView.getInputHeight(), Bitmap.Config.ARGB_8888);
                        Bitmap bmOverlay = selectedLayer.drawOnBitmap(bmBase, true);
                        selectedLayer.setVisibility(View.GONE);
                        switch (position) {
                            case 1:
                                filterView.startPreview(bmOverlay, FilterFactory.FilterType.SCREEN_BLEND);
                                break;
                            case 2:
                                filterView.startPreview(bmOverlay, FilterFactory.FilterType.SUBTRACT_BLEND);
                                break;
                            case 3:
                                filterView.startPreview(bmOverlay, FilterFactory.FilterType.DIVIDE_BLEND);
                                break;
                            case 4:
                                filterView.startPreview(bmOverlay, FilterFactory.FilterType.COLOUR_DODGE_BLEND);
                                break;
                            case 5:
                                filterView.startPreview(bmOverlay, FilterFactory.FilterType.DARKEN_BLEND);
                                break;
                            case 6:
                                filterView.startPreview(bmOverlay, FilterFactory.FilterType.EXCLUSION_BLEND);
                                break;
                            case 7:
                                filterView.startPreview(bmOverlay, FilterFactory.FilterType.DIFFERENCE_BLEND);
                                break;
                            case 8:
                                filterView.startPreview(bmOverlay, FilterFactory.FilterType.HARD_LIGHT_BLEND);
                                break;
                            case 9:
                                filterView.startPreview(bmOverlay, FilterFactory.FilterType.LIGHTEN_BLEND);
                                break;
                            case 10:
                                filterView.startPreview(bmOverlay, FilterFactory.FilterType.MULTIPLY_BLEND);
                                break;
                            case 11:
                                filterView.startPreview(bmOverlay, FilterFactory.FilterType.OVERLAY_BLEND);
                                break;
                        }
                    }
                }
            }
        });

        findViewById(R.id.apply_button_blend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A visible layer means no blend is being previewed, so Apply just closes the
                // menu. Otherwise the layer is removed and endPreview is called, making the blend
                // part of the image.
                if (selectedLayer.getVisibility() == View.VISIBLE) {
                    onBackPressed();
                } else {
                    // Keep an effect
                    selectedLayer.remove();
                    filterView.endPreview();
                    setBottomBarVisible(true);
                    setTopBarVisible(true);
                }
            }
        });

        findViewById(R.id.cancel_button_blend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking row 0 from code undoes any preview, then back closes the submenu;
                // getChildAt(0) is the first visible row's view.
                lvBlendType.performItemClick(lvBlendType.getChildAt(0),
                        0, lvBlendType.getAdapter().getItemId(0));
                setTopBarVisible(true);
                onBackPressed();
            }
        });
    }

    /**
     * The picker edits either the solid color or the gradient color, depending on which of the two
     * buttons is selected. Each change is also written to the layer's drawer entry.
     */
    private void showColorMenu(int keyboardHeight) {
        ColorPicker picker = (ColorPicker) findViewById(R.id.picker);
        final SVBar saturationBar = (SVBar) findViewById(R.id.svbar);
        final View solidButton = findViewById(R.id.btn_solid_color);
        final View gradientButton = findViewById(R.id.btn_gradient);

        picker.addSVBar(saturationBar);
        picker.setShowOldCenterColor(false);
        picker.setOnColorChangedListener(new ColorPicker.OnColorChangedListener() {
            @Override
            public void onColorChanged(int color) {
                if (selectedLayer != null) {
                    if (solidButton.isSelected()) {
                        selectedLayer.setColor(color);
                    } else {
                        selectedLayer.setGradientColor(color);
                    }
                    layerItems.get(editDeskLayout.getStackIndex(selectedLayer)).color = color;
                    layerAdapter.notifyDataSetChanged();
                }
            }
        });
        // Artwork without its own color does not push one into the picker, which keeps its
        // previous color.
        if (selectedLayer != null && (!(selectedLayer instanceof ErasableArtworkView) || ((ErasableArtworkView) selectedLayer).hasColor())) {
            picker.setColor(selectedLayer.getColor());
        }

        // The tags only tell the two buttons apart inside the shared listener.
        solidButton.setTag(1);
        gradientButton.setTag(2);

        View.OnClickListener groupClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                solidButton.setSelected(view.getTag().equals(solidButton.getTag()));
                gradientButton.setSelected(view.getTag().equals(gradientButton.getTag()));
                if (selectedLayer != null) {
                    selectedLayer.setGradientVisible(gradientButton.isSelected());
                }
            }
        };

        solidButton.setOnClickListener(groupClickListener);
        gradientButton.setOnClickListener(groupClickListener);

        // Solid is selected on every opening. The group listener does not run here, so the layer's
        // gradient visibility is left unchanged.
        solidButton.setSelected(true);

        showMenu(findViewById(R.id.color_picker_layout), findViewById(R.id.layout_color_inner), keyboardHeight);
    }

    /**
     * If the same menu is open, the call closes it: a text layer gets typing back, and artwork
     * goes back to its panel. If a different menu is open, that one is hidden first, and this one
     * is shown from hideMenu's end callback. With none open, a slide-up animator is built.
     */
    private void showMenu(final View view, final View innerView, final int keyboardHeight) {
        if (openMenuView != null) {
            if (openMenuView.getId() == view.getId()) {
                if (selectedLayer instanceof TextItemView) {
                    hideMenu(false, true, null, null, 0);
                } else if (selectedLayer instanceof ErasableArtworkView) {
                    hideMenu(false, false, null, null, 0);
                    final ArtworkFragment artworkFragment = (ArtworkFragment) getFragmentManager().findFragmentByTag("artwork_fragment");
                    artworkFragment.showPanel(null);
                }
            } else {
                hideMenu(false, false, view, innerView, keyboardHeight);
            }
        } else {
            openMenuView = view;
            // The slide starts one view-height down and ends in place.
            menuAnimator = ObjectAnimator.ofFloat(
                    openMenuView, View.TRANSLATION_Y,
                    openMenuView.getHeight(), 0).setDuration(300);
            menuAnimator.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.interpolator.decelerate_cubic));
            menuAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    // The inner area is given the keyboard's height when the slide starts, so the
                    // menu fills exactly the space the keyboard left.
                    innerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, keyboardHeight));
                    openMenuView.setVisibility(View.VISIBLE);
                }
            });
            // While a text layer is typeable the keyboard is up, so the layer is made non-typeable
            // instead of animating now. When the keyboard's closing shows in the layout, the
            // listener in onCreate starts menuAnimator.
            if (selectedLayer instanceof TextItemView && ((TextItemView) selectedLayer).isTypeable()) {
                ((TextItemView) selectedLayer).setTypeable(false);
            } else {
                menuAnimator.start();
            }
        }
    }

    /**
     * Slides the open submenu down. When the animation ends, it either gives typing back to a text
     * layer or opens the fonts panel. It then records the closed menu and clears openMenuView. If
     * a next menu was passed, it is shown only after this one has finished closing.
     */
    private void hideMenu(final boolean openFont, final boolean isTextLayer, final View nextView, final View nextInnerView, final int nextHeight) {
        if (openMenuView != null) {
            ObjectAnimator animator = ObjectAnimator.ofFloat(
                    openMenuView, View.TRANSLATION_Y, 0,
                    openMenuView.getHeight()).setDuration(300);
            animator.setInterpolator(AnimationUtils.loadInterpolator(this, android.R.interpolator.decelerate_cubic));
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    if (openMenuView != null) {
                        openMenuView.setVisibility(View.GONE);
                    }
                    if (isTextLayer) {
                        // This path treats the selection as a text layer. Callers pass true only
                        // when a text layer is selected, or from listeners that artwork and photo
                        // flows replace.
                        if (selectedLayer != null) {
                            ((TextItemView) selectedLayer).setTypeable(true);
                        }
                    } else if (openFont) {
                        keyboardMenu.setVisibility(View.GONE);
                        keepBottomHidden = false;
                        showFragment(new FontsFragment(), "fonts_fragment", getResources().getDimensionPixelSize(R.dimen.bottom_fragment_fonts_height));
                    }
                    previousMenuView = openMenuView;
                    openMenuView = null;
                    if (nextView != null) {
                        showMenu(nextView, nextInnerView, nextHeight);
                    }
                }
            });
            animator.start();
            // Runs right away, before the slide-down ends: leaving the color menu turns the
            // gradient preview off.
            if (openMenuView.getId() == R.id.color_picker_layout) {
                if (selectedLayer != null) {
                    selectedLayer.setGradientVisible(false);
                }
            }
        }
    }

    /**
     * Artwork, filters and adjust each have their own container, and all other panels share one.
     * The container's height is set before the fragment is placed with slide animations. Adding it
     * to the back stack lets back pop it.
     */
    private void showFragment(PanelFragment fragment, String tag, int height) {
        currentFragment = fragment;

        int containerId = R.id.fragment_container;
        if (fragment instanceof ArtworkFragment) {
            containerId = R.id.fragment_artwork_container;
        } else if (fragment instanceof FiltersFragment) {
            containerId = R.id.fragment_filters_container;
        } else if (fragment instanceof AdjustFragment) {
            containerId = R.id.fragment_adjust_container;
        }

        FrameLayout container = (FrameLayout) findViewById(containerId);
        ViewGroup.LayoutParams layoutParams = container.getLayoutParams();
        layoutParams.height = height;
        container.setLayoutParams(layoutParams);

        FragmentTransaction ft;

        if (!isFinishing()) {
            ft = getFragmentManager()
                    .beginTransaction();
            ft.setCustomAnimations(
                    R.animator.slide_up,
                    R.animator.slide_down,
                    R.animator.slide_up,
                    R.animator.slide_down);
            ft.replace(containerId, fragment, tag);
            ft.addToBackStack(null);

            // State loss is allowed because this is also called from delayed runnables, which may
            // run after the activity's state has been saved.
            ft.commitAllowingStateLoss();
        }

        // The fragment transaction runs asynchronously, so the starting text alpha or photo
        // opacity is handed to the fragment before its views exist.
        if (tag.equals("fonts_fragment")) {
            if (editDeskLayout.getCapturedDynamicView() != null && editDeskLayout.getCapturedDynamicView() instanceof TextItemView) {
                int alpha = ((TextItemView) editDeskLayout.getCapturedDynamicView()).getDynamicTextAlpha();
                ((FontsFragment) fragment).setAlpha(alpha);
            }
        } else if (tag.equals("photo_fragment")) {
            if (selectedLayer != null && selectedLayer instanceof PhotoItemView) {
                PhotoItemView photoItem = (PhotoItemView) selectedLayer;
                EraseImageView insideView = (EraseImageView) photoItem.getInsideView();
                ((PhotoFragment) fragment).setOpacity(insideView.getImageOpacity());
            }
        }
    }

    /**
     * The new layer is added to the desk only when its bitmap is ready. PDF artwork is scaled to
     * the image size and tinted white; PNG artwork keeps its own colors. An artwork with neither
     * file adds nothing.
     */
    private void loadArtwork(final Artwork artwork) {
        final ErasableArtworkView artworkView = new ErasableArtworkView(EditActivity.this, filterView.getInputWidth(), filterView.getInputHeight());
        if (artwork.getFilePdf() != null) {
            artworkView.setUrl(artwork.getFilePdf().getUrl());
            PdfLoaderFactory.with(this).loadPdf(Uri.parse(artwork.getFilePdf().getUrl())).into(new SimpleTarget<BitmapDrawable>(filterView.getInputWidth(), filterView.getInputHeight()) {
                @Override
                public void onResourceReady(BitmapDrawable resource, GlideAnimation<? super BitmapDrawable> glideAnimation) {
                    artworkView.setArtwork(resource.getBitmap());
                    artworkView.setColor(Color.WHITE);
                    insertLayer(artworkView);
                }
            });
        } else if (artwork.getFilePng() != null) {
            artworkView.setUrl(artwork.getFilePng().getUrl());
            Glide.with(EditActivity.this).load(artwork.getFilePng().getUrl()).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(
                    new SimpleTarget<Bitmap>(filterView.getInputWidth(), filterView.getInputHeight()) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            artworkView.setArtwork(resource);
                            insertLayer(artworkView);
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            if (e != null) {
                                Logger.debug(TAG, e.getMessage());
                            }
                        }
                    });
        }
    }

    public void showExitDialog() {
        new StartOverDialogFragment().show(getFragmentManager(), "cancel");
    }

    private void insertLayer(EditDeskItem layer) {
        editDeskLayout.addDynamicView(layer);
        registerLayer(layer);
    }

    @Override
    public void startOver() {
        // Calls super.finish directly, leaving the editor without another confirmation.
        super.finish();
    }

    private void setTopBarVisible(boolean visible) {
        if (visible != topBarVisible) {
            topBarVisible = visible;
            if (visible) {
                ViewCompat.animate(topBar).translationY(0f).
                        alpha(1f).
                        setDuration(300L).
                        setInterpolator(new DecelerateInterpolator()).
                        start();
            } else {
                // Moving up by the bar's bottom edge takes it fully off screen while it fades out.
                ViewCompat.animate(topBar).translationY(-topBar.getBottom()).
                        alpha(0f).
                        setDuration(300L).
                        setInterpolator(new DecelerateInterpolator()).
                        start();
            }
        }
    }

    private void setBottomBarVisible(boolean visible) {
        if (visible != bottomBarVisible) {
            bottomBarVisible = visible;
            if (visible) {
                ViewCompat.animate(bottomBar).translationY(0f).
                        alpha(1f).
                        setDuration(300L).
                        setInterpolator(new DecelerateInterpolator()).
                        start();
            } else {
                ViewCompat.animate(bottomBar).translationY(bottomBar.getHeight()).
                        alpha(0f).
                        setDuration(300L).
                        setInterpolator(new DecelerateInterpolator()).
                        start();
            }
        }
    }

    /**
     * Back closes one thing at a time in this order: drawer, then submenu, then a visible panel
     * (which may handle back itself before it is popped). With none of these open, it shows the
     * exit dialog.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(Gravity.START)) {
            drawerLayout.closeDrawer(Gravity.START);
        } else if (openMenuView != null) {
            onBottomKeyboardMenuBackClicked(openMenuView);
        } else if (currentFragment != null && currentFragment.isVisible() && !currentFragment.isPanelHidden()) {
            if (!currentFragment.onBackPressed()) {
                getFragmentManager().popBackStack();
            }
        } else {
            showExitDialog();
        }
    }

    /**
     * Called with a panel's tag when that panel closes. Closing crop ends crop mode and brings the
     * top bar back. Closing artwork or photo drops the layer highlight. The bottom bar returns
     * unless a text layer asked for it to stay hidden.
     */
    @Override
    public void onPanelAction(String tag) {
        if (tag.equals("crop_fragment")) {
            filterView.setCropActive(false);
            editDeskLayout.setCropEnabled(false);
            setTopBarVisible(true);
        }
        if (!keepBottomHidden) {
            setBottomBarVisible(true);
        }
        if (selectedLayer != null) {
            if (tag.equals("artwork_fragment")) {
                selectedLayer.setHighlighted(false);
            } else if (tag.equals("photo_fragment")) {
                selectedLayer.setHighlighted(false);
            }
        }
    }

    @Override
    public void onArtworkSelected(Artwork artwork) {
        // With an artwork layer selected, the pick replaces that layer's artwork in place;
        // otherwise a new layer is added.
        if (selectedLayer != null && selectedLayer instanceof ErasableArtworkView) {
            final ErasableArtworkView artworkView = (ErasableArtworkView) selectedLayer;
            String path = null;
            if (artwork.getFilePdf() != null) {
                path = artwork.getFilePdf().getUrl();
                PdfLoaderFactory.with(this).loadPdf(Uri.parse(path)).into(new SimpleTarget<BitmapDrawable>(filterView.getInputWidth(), filterView.getInputHeight()) {
                    @Override
                    public void onResourceReady(BitmapDrawable resource, GlideAnimation<? super BitmapDrawable> glideAnimation) {
                        // PDF artwork keeps any color the user set, and gets white only if it has
                        // none.
                        if (!artworkView.hasColor()) {
                            artworkView.setColor(Color.WHITE);
                        }
                        artworkView.setArtwork(resource.getBitmap());
                    }
                });
            } else if (artwork.getFilePng() != null) {
                path = artwork.getFilePng().getUrl();
                Glide.with(this).load(path).
                        asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        // PNG artwork drops any tint so its own colors show.
                        artworkView.clearColor();
                        artworkView.setArtwork(resource);
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        if (e != null) {
                            Logger.debug(TAG, e.getMessage());
                        }
                    }
                });
                // The drawer entry's color and URL are updated at once, before the bitmap has
                // loaded.
                layerItems.get(editDeskLayout.getStackIndex(selectedLayer)).color = Color.WHITE;
            }
            artworkView.setUrl(path);
            layerItems.get(editDeskLayout.getStackIndex(selectedLayer)).url = path;
            layerAdapter.notifyDataSetChanged();
        } else {
            loadArtwork(artwork);
        }
    }

    /**
     * The artwork panel's color tool: the panel is hidden and its keyboard menu dropped to the
     * bottom, the color menu opens at the panel's height, and erasing stops.
     */
    @Override
    public void onFontToolOpened(int keyboardHeight) {
        if (selectedLayer != null && selectedLayer instanceof ErasableArtworkView) {
            final ArtworkFragment artworkFragment = (ArtworkFragment) getFragmentManager().findFragmentByTag("artwork_fragment");
            artworkFragment.hideArtworkPanel(null);
            artworkFragment.moveKeyboardMenu(0);
            showColorMenu(keyboardHeight);
            ((ErasableArtworkView) selectedLayer).setErasing(false);
        }
    }

    @Override
    public void onShadowToolOpened(final int keyboardHeight) {
        if (selectedLayer != null && selectedLayer instanceof ErasableArtworkView) {
            final ArtworkFragment artworkFragment = (ArtworkFragment) getFragmentManager().findFragmentByTag("artwork_fragment");
            artworkFragment.hideArtworkPanel(null);
            artworkFragment.moveKeyboardMenu(0);
            showShadowMenu(keyboardHeight);
            // showShadowMenu has installed the text-layer back action, so it is replaced here:
            // back closes the menu and brings the artwork panel back.
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) findViewById(R.id.back_shadow_layout).getLayoutParams();
            layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin,
                    (int) getResources().getDimension(R.dimen.keyboard_layout_close_button_margin_normal));
            findViewById(R.id.back_shadow_layout).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    hideMenu(false, false, null, null, 0);
                    artworkFragment.showPanel(null);
                }
            });
            ((ErasableArtworkView) selectedLayer).setErasing(false);
        }
    }

    /**
     * Runs only when erasing is not already on. The eraser controls are shown as a submenu with
     * their own inner height, and the artwork panel's keyboard menu is raised to sit on them.
     * Back, focus and undo are bound each time.
     */
    @Override
    public void onEraserToolOpened(final int keyboardHeight) {
        if (selectedLayer != null && selectedLayer instanceof ErasableArtworkView) {
            final ErasableArtworkView erasable = ((ErasableArtworkView) selectedLayer);
            if (!erasable.isErasing()) {
                erasable.setErasing(true);
                filterView.setCropVisible(true);
                final ArtworkFragment artworkFragment = (ArtworkFragment) getFragmentManager().findFragmentByTag("artwork_fragment");
                artworkFragment.hideArtworkPanel(null);
                LinearLayout eraserLayout = (LinearLayout) findViewById(R.id.artwork_eraser_layout);
                eraserLayout.setVisibility(View.VISIBLE);
                showMenu(eraserLayout, findViewById(R.id.sticker_eraser_inner_layout),
                        findViewById(R.id.sticker_eraser_inner_layout).getLayoutParams().height);
                // For example, a keyboard height of 800 with a 300 px eraser area lifts the
                // keyboard menu 500 px.
                artworkFragment.moveKeyboardMenu(keyboardHeight - findViewById(R.id.sticker_eraser_inner_layout).getLayoutParams().height);
                final EraserView eraser = new EraserView(getApplicationContext());
                final SeekBar seekBar = (SeekBar) findViewById(R.id.sticker_eraser_seek_bar);
                // The stroke width starts from the bar's current value and changes only when a
                // drag ends.
                erasable.setEraseStrokeWidth(seekBar.getProgress());
                seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        eraser.setSize(progress);
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                        // While the size bar is dragged, a 300 × 300 px brush preview sits
                        // centered on the desk; it is removed on release.
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(300, 300);
                        params.gravity = Gravity.CENTER;
                        ((EditDeskLayout) findViewById(R.id.edit_desk_layout)).addView(eraser, params);
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                        erasable.setEraseStrokeWidth(seekBar.getProgress());
                        ((ViewGroup) eraser.getParent()).removeView(eraser);
                    }
                });
                findViewById(R.id.back_artwork_eraser_layout).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        erasable.setErasing(false);
                        // Its own slide-down is used instead of hideMenu, so it clears
                        // openMenuView itself when done, and previousMenuView is left unchanged.
                        ObjectAnimator animator = ObjectAnimator.ofFloat(
                                findViewById(R.id.artwork_eraser_layout), View.TRANSLATION_Y, 0,
                                findViewById(R.id.artwork_eraser_layout).getHeight()).setDuration(300);
                        animator.setInterpolator(AnimationUtils.loadInterpolator(EditActivity.this, android.R.interpolator.decelerate_cubic));
                        animator.addListener(new AnimatorListenerAdapter() {
                            @Override
                            public void onAnimationEnd(Animator animation) {
                                findViewById(R.id.artwork_eraser_layout).setVisibility(View.GONE);
                                artworkFragment.showPanel(null);
                                artworkFragment.moveKeyboardMenu(0);
                                openMenuView = null;
                            }
                        });
                        animator.start();
                    }
                });
                findViewById(R.id.btn_erase_focus).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        view.setSelected(!view.isSelected());
                        if (view.isSelected()) {
                            filterView.setCropVisible(true);
                        }
                        editDeskLayout.setOverlayVisible(view.isSelected());
                    }
                });
                findViewById(R.id.btn_erase_focus).setSelected(editDeskLayout.isOverlayShown());
                findViewById(R.id.btn_erase_undo).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (selectedLayer != null && selectedLayer instanceof ErasableArtworkView) {
                            ((ErasableArtworkView) selectedLayer).toggleErase();
                        }
                    }
                });
            }
        }
    }

    @Override
    public void onAlphaChanged(float ratio) {
        if (selectedLayer != null && selectedLayer instanceof ErasableArtworkView) {
            ErasableArtworkView erasable = (ErasableArtworkView) selectedLayer;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                ((ImageView) erasable.getInsideView()).setImageAlpha((int) (ratio * 255));
            } else {
                erasable.getInsideView().setAlpha(ratio);
            }
        }
    }

    /**
     * Also called by onBackPressed with the open submenu. Any blend preview is cancelled first.
     * Then the submenu is closed in the way that suits the selected layer's type. For a photo
     * layer, the photo panel is restored 300 ms later, after the slide-down.
     */
    public void onBottomKeyboardMenuBackClicked(View view) {
        if (filterView.isPreviewing() && selectedLayer != null) {
            setTopBarVisible(true);
            selectedLayer.setVisibility(View.VISIBLE);
            filterView.cancelPreview();
        }
        if (selectedLayer instanceof TextItemView) {
            hideMenu(false, true, null, null, 0);
        } else if (selectedLayer instanceof ErasableArtworkView) {
            hideMenu(false, false, null, null, 0);
            final ArtworkFragment artworkFragment = (ArtworkFragment) getFragmentManager().findFragmentByTag("artwork_fragment");
            artworkFragment.showPanel(null);
            // Only the eraser submenu lowers the keyboard menu again and stops erasing.
            if (view.getId() == R.id.artwork_eraser_layout) {
                artworkFragment.moveKeyboardMenu(0);
                ((ErasableArtworkView) selectedLayer).setErasing(false);
            }
        } else if (selectedLayer instanceof PhotoItemView) {
            hideMenu(false, false, null, null, 0);
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    PhotoFragment photoFragment = (PhotoFragment) getFragmentManager().findFragmentByTag("photo_fragment");
                    photoFragment.restorePanel();
                }
            }, 300);
        }
    }

    private void loadImage(Uri imageUri) {
        // Registered before the image is set, so the desk's reference size follows every input
        // size the filter view reports, including the first.
        filterView.setCallbacks(new PicLabView.SizeListener() {
            @Override
            public void onInputSizeChanged(int input_width, int input_height) {
                editDeskLayout.setReferenceSize(input_width, input_height);
            }
        });
        // fitCenter with a 1440 box bounds the decoded size: a 4000 × 3000 photo arrives as 1440 ×
        // 1080.
        Glide.with(this).load(imageUri).asBitmap().fitCenter().override(1440, 1440).
                into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                        filterView.setImage(resource);
                        // The desk background becomes a vertical gradient from the photo's
                        // palette: dark vibrant at the top and bottom, muted in the middle. Black
                        // and dark gray are used when the palette lacks those colors.
                        Palette.from(resource).generate(new Palette.PaletteAsyncListener() {
                            @Override
                            public void onGenerated(final Palette palette) {
                                ShapeDrawable.ShaderFactory shaderFactory = new ShapeDrawable.ShaderFactory() {
                                    @Override
                                    public Shader resize(int width, int height) {
                                        return new LinearGradient(0, 0, 0, height,
                                                new int[]{
                                                        palette.getDarkVibrantColor(Color.BLACK),
                                                        palette.getMutedColor(Color.DKGRAY),
                                                        palette.getDarkVibrantColor(Color.BLACK)}, new float[]{
                                                0, 0.5f, 1}, Shader.TileMode.REPEAT);
                                    }
                                };
                                PaintDrawable p = new PaintDrawable();
                                p.setShape(new RectShape());
                                p.setShaderFactory(shaderFactory);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                                    editDeskLayout.setBackground(p);
                                } else {
                                    editDeskLayout.setBackgroundDrawable(p);
                                }
                            }
                        });
                    }

                    @Override
                    public void onLoadFailed(Exception e, Drawable errorDrawable) {
                        super.onLoadFailed(e, errorDrawable);
                        // The editor cannot work without a base image, so a failed load shows a
                        // message and closes the screen.
                        Toast.makeText(EditActivity.this, R.string.error_load_photo, Toast.LENGTH_LONG).show();
                        finish();
                    }
                });
    }

    /**
     * Handles a tap on empty desk space. It returns false only when a layer is captured, which
     * leaves the tap to the desk. A visible panel is closed.
     */
    @Override
    public boolean handlesSingleTap() {
        boolean handled = true;
        Logger.info(TAG, "Empty area clicked.");
        if (currentFragment != null && currentFragment.isVisible() && !currentFragment.isPanelHidden()) {
            onBackPressed();
        } else if (editDeskLayout.getCapturedDynamicView() != null) {
            handled = false;
        } else {
            // With a text layer selected, the top bar shows, the bottom bar hides, and the
            // highlight drops unless a blend preview runs. Another layer type hides both bars.
            // With nothing selected each bar toggles, since true ^ visible is !visible.
            boolean top = false;
            boolean bottom = false;
            if (selectedLayer != null) {
                if (selectedLayer instanceof TextItemView) {
                    top = true;
                    if (!filterView.isPreviewing()) {
                        selectedLayer.setHighlighted(false);
                    }
                }
            } else {
                top = true ^ topBarVisible;
                bottom = true ^ bottomBarVisible;
            }
            setTopBarVisible(top);
            setBottomBarVisible(bottom);
        }
        return handled;
    }

    private void removeLayer(int position) {
        layerItems.remove(position);
        layerAdapter.setItems(layerItems);
    }

    /**
     * The drawer entry is always removed at the desk index the layer had. If a panel is showing,
     * only the panel is popped and the selection is kept. Otherwise the bottom bar returns,
     * keyboard menu and submenu close, and the selection is cleared.
     */
    @Override
    public void onViewDeleted(EditDeskItem layer, int index) {
        addTextButtonLabel.setText(R.string.add_text);
        if (currentFragment != null && currentFragment.isVisible() && !currentFragment.isPanelHidden()) {
            getFragmentManager().popBackStack();
        } else {
            setBottomBarVisible(true);
            if (keyboardMenu.getVisibility() == View.VISIBLE) {
                keyboardMenu.setVisibility(View.GONE);
            }
            if (openMenuView != null) {
                hideMenu(false, false, null, null, 0);
            }
            selectedLayer = null;
        }
        removeLayer(index);
    }

    /**
     * Capturing always brings back the top bar. The bottom bar returns only if it is hidden, no
     * panel has been shown yet, and no one-time suppression is pending; a pending suppression is
     * used up here.
     */
    @Override
    public void onViewCaptured(EditDeskItem layer, boolean captured) {
        this.addTextButtonLabel.setText(this.editDeskLayout.getCapturedDynamicView() != null && this.editDeskLayout.getCapturedDynamicView() instanceof TextItemView ? R.string.edit_text : R.string.add_text);
        if (!topBarVisible) {
            setTopBarVisible(true);
        }
        if (suppressFocusRestore || bottomBarVisible || currentFragment != null) {
            this.suppressFocusRestore = false;
        } else {
            setBottomBarVisible(true);
        }
    }

    @Override
    public void onViewHighlighted(final EditDeskItem itemView, boolean highlighted) {
        // Selection follows the highlight for every layer type; what happens next depends on the
        // type.
        selectedLayer = highlighted ? itemView : null;
        if (itemView instanceof TextItemView) {
            if (highlighted) {
                // A text layer highlighted over an open panel keeps the bottom bar hidden through
                // that panel's closing, so the keyboard menu has room.
                if (currentFragment != null && currentFragment.isVisible() && !currentFragment.isPanelHidden()) {
                    keepBottomHidden = true;
                    if (!currentFragment.onBackPressed()) {
                        getFragmentManager().popBackStack();
                    }
                } else {
                    setBottomBarVisible(false);
                }
            } else {
                setTopBarVisible(true);
                if (openMenuView != null) {
                    // When a text layer loses its highlight, the fonts panel opens after the
                    // submenu closes. openMenuView still points at the closing menu here, since
                    // hideMenu clears it only when its animation ends.
                    hideMenu(true, false, null, null, 0);
                    if (openMenuView.getId() == R.id.color_picker_layout) {
                        itemView.setGradientVisible(false);
                    }
                }
                suppressFocusRestore = true;
                itemView.setEditing(true);
            }
        } else if (itemView instanceof ErasableArtworkView) {
            if (highlighted) {
                if (openMenuView != null) {
                    keyboardMenu.setVisibility(View.GONE);
                    hideMenu(false, false, null, null, 0);
                }
                // The artwork panel opens, or is restored, after the 300 ms it takes the bottom
                // bar to slide out.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        ArtworkFragment artworkFragment = (ArtworkFragment) getFragmentManager().findFragmentByTag("artwork_fragment");
                        if (artworkFragment != null) {
                            artworkFragment.restorePanel();
                        } else {
                            showFragment(new ArtworkFragment(), "artwork_fragment", getResources().getDimensionPixelSize(R.dimen.bottom_fragment_artwork_height));
                        }
                    }
                }, 300);
                setBottomBarVisible(false);
            } else {
                itemView.setEditing(true);
            }
        } else if (itemView instanceof PhotoItemView) {
            if (highlighted) {
                if (openMenuView != null) {
                    keyboardMenu.setVisibility(View.GONE);
                    hideMenu(false, false, null, null, 0);
                }
                Fragment photoFragment = getFragmentManager().findFragmentByTag("photo_fragment");
                if (photoFragment == null) {
                    // Slide up photo editing new photo layer;
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // The 3D and eraser flags from a text conversion are given to the new
                            // panel once, then cleared so later photo panels start normally.
                            showFragment(PhotoFragment.newInstance(((PhotoItemView) itemView).isEditingEnabled(), distortionApplied, eraserApplied, editDeskLayout.isOverlayShown()),
                                    "photo_fragment",
                                    getResources().getDimensionPixelSize(R.dimen.bottom_fragment_photo_height));
                            distortionApplied = false;
                            eraserApplied = false;
                        }
                    }, 300);
                    setBottomBarVisible(false);
                } else {
                    ((PhotoFragment) photoFragment).restorePanel();
                }
            } else {
                itemView.setEditing(true);
                ((PhotoItemView) itemView).setEraseEnabled(false);
            }
        }
    }

    @Override
    public void onFilterChanged(FilterFactory.FilterType type, int value) {
        filterView.setFilter(type, value);
    }

    @Override
    public void onSeekStarted() {
        // Start and stop bracket a seek drag on a filter bar; setFilter calls come in between.
        filterView.startFiltering();
    }

    @Override
    public void onSeekStopped() {
        filterView.stopFiltering();
    }

    @Override
    public void applyBlend(FilterFactory.FilterType filterType, int value) {
        filterView.setFilter(filterType, value);
    }

    @Override
    public void onAdjustSeekStarted() {
        filterView.startFiltering();
    }

    @Override
    public void onAdjustSeekStopped() {
        filterView.stopFiltering();
    }

    @Override
    public void onFontSelected(String font) {
        if (editDeskLayout.getCapturedDynamicView() != null && editDeskLayout.getCapturedDynamicView() instanceof TextItemView) {
            TextItemView capturedView = (TextItemView) editDeskLayout.getCapturedDynamicView();
            // The typeface is loaded from the assets fonts folder each time and also stored in the
            // drawer entry, so the list shows the font.
            Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/" + font);
            capturedView.setTypeface(typeface);
            layerItems.get(editDeskLayout.getStackIndex(capturedView)).typeface = typeface;
            layerAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onAlphaChanged(int progress) {
        if (editDeskLayout.getCapturedDynamicView() != null && editDeskLayout.getCapturedDynamicView() instanceof TextItemView) {
            TextItemView capturedView = (TextItemView) editDeskLayout.getCapturedDynamicView();
            capturedView.setDynamicTextAlpha(progress);
        }
    }

    /**
     * The photo panel's shadow tool. showShadowMenu runs first, and this then replaces its back
     * action and margin, so back closes the menu and restores the photo panel.
     */
    @Override
    public void openShadowMenu() {
        showShadowMenu(keyboardHeight);
        View shadowButton = findViewById(R.id.back_shadow_layout);
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) shadowButton.getLayoutParams();
        layoutParams.setMargins(layoutParams.leftMargin, layoutParams.topMargin, layoutParams.rightMargin,
                (int) getResources().getDimension(R.dimen.keyboard_layout_close_button_margin_micro));
        shadowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideMenu(false, false, null, null, 0);
                PhotoFragment photoFragment = (PhotoFragment) getFragmentManager().findFragmentByTag("photo_fragment");
                photoFragment.restorePanel();
            }
        });
    }

    @Override
    public void setThreeDEnabled(boolean enable) {
        if (selectedLayer != null && selectedLayer instanceof PhotoItemView) {
            ((PhotoItemView) selectedLayer).startEditing(enable);
        }
    }

    @Override
    public void setEraserMode(boolean eraseEnabled) {
        if (selectedLayer != null && selectedLayer instanceof PhotoItemView) {
            PhotoItemView photoItem = (PhotoItemView) selectedLayer;
            photoItem.setEraseEnabled(eraseEnabled);
            filterView.setCropVisible(true);
        }
    }

    /**
     * Adds a brush preview while scrubbing. A call with false removes the view made by the last
     * call with true, so calls must come in that order.
     */
    @Override
    public void setEraserScrubbing(boolean scrubbing) {
        if (scrubbing) {
            eraserView = new EraserView(getApplicationContext());
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(getResources().getDimensionPixelSize(R.dimen.eraser_view_size),
                    getResources().getDimensionPixelSize(R.dimen.eraser_view_size));
            params.gravity = Gravity.CENTER;
            ((EditDeskLayout) findViewById(R.id.edit_desk_layout)).addView(eraserView, params);
        } else {
            ((ViewGroup) eraserView.getParent()).removeView(eraserView);
        }
    }

    @Override
    public void setEraseFocus(boolean focused) {
        if (focused) {
            filterView.setCropVisible(true);
        }
        editDeskLayout.setOverlayVisible(focused);
    }

    @Override
    public void setOpacity(int progress) {
        if (selectedLayer != null && selectedLayer instanceof PhotoItemView) {
            PhotoItemView photoItem = (PhotoItemView) selectedLayer;
            EraseImageView insideView = (EraseImageView) photoItem.getInsideView();
            insideView.setImageOpacity(progress);
        }
    }

    @Override
    public void setEraserSize(int eraserSize) {
        // The preview size and the layer's erase stroke width move together.
        if (eraserView != null) {
            eraserView.setSize(eraserSize);
        }
        if (selectedLayer != null && selectedLayer instanceof PhotoItemView) {
            PhotoItemView photoItem = (PhotoItemView) selectedLayer;
            photoItem.setEraseStrokeWidth(eraserSize);
        }
    }

    /**
     * Reuses the blend menu for a photo layer, then replaces its Apply and Cancel actions so they
     * go back to the photo panel instead of the back key.
     */
    @Override
    public void applyBlendEffect() {
        if (selectedLayer != null && selectedLayer instanceof PhotoItemView) {
            setupBlendMenu();
            findViewById(R.id.apply_button_blend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTopBarVisible(true);
                    if (selectedLayer.getVisibility() == View.VISIBLE) {
                        hideMenu(false, false, null, null, 0);
                        PhotoFragment photoFragment = (PhotoFragment) getFragmentManager().findFragmentByTag("photo_fragment");
                        photoFragment.restorePanel();
                    } else {
                        // Keep an effect
                        selectedLayer.remove();
                        filterView.endPreview();
                        setBottomBarVisible(true);
                    }
                }
            });
            findViewById(R.id.cancel_button_blend).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setTopBarVisible(true);
                    ListView lvBlendType = (ListView) findViewById(R.id.lv_blend_type);
                    lvBlendType.performItemClick(lvBlendType.getChildAt(0),
                            0, lvBlendType.getAdapter().getItemId(0));
                    hideMenu(false, false, null, null, 0);
                    PhotoFragment photoFragment = (PhotoFragment) getFragmentManager().findFragmentByTag("photo_fragment");
                    photoFragment.restorePanel();
                }
            });
        }
    }

    @Override
    public void undoEraseEffect() {
        if (selectedLayer != null && selectedLayer instanceof PhotoItemView) {
            ((PhotoItemView) selectedLayer).undoErase();
        }
    }

    @Override
    public void onRotate(int degrees) {
        // Degrees are recorded for onReset. Each rotation also swaps the desk's reference width
        // and height.
        orientationSteps.add(degrees);
        filterView.rotate(degrees);
        editDeskLayout.swapReferenceSize();
    }

    private void showCropWarning() {
        new AlertDialog.Builder(this).setTitle(R.string.crop_warning_title)
                .setMessage(R.string.crop_warning_message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    @Override
    public void onApplyCrop() {
        // Crops, then leaves crop mode; closing the panel through onPanelAction is what brings the
        // top bar back.
        filterView.applyCrop();
        filterView.setCropActive(false);
        editDeskLayout.setCropEnabled(false);
    }

    @Override
    public void onRatioChosen(PicLabView.CropRatio type) {
        filterView.setCropMode(type);
    }

    @Override
    public void onFlipHorizontal() {
        orientationSteps.add(FLIP_HORIZONTAL_STEP);
        filterView.flipHorizontally();
    }

    @Override
    public void onFlipVertical() {
        orientationSteps.add(FLIP_VERTICAL_STEP);
        filterView.flipVertically();
    }

    @Override
    public void onReset() {
        // Undone last step first, so each flip is undone at the rotation it was made at.
        for (int i = orientationSteps.size() - 1; i >= 0; i--) {
            int step = orientationSteps.get(i);
            if (step == FLIP_HORIZONTAL_STEP) {
                filterView.flipHorizontally();
            } else if (step == FLIP_VERTICAL_STEP) {
                filterView.flipVertically();
            } else {
                filterView.rotate(-step);
                editDeskLayout.swapReferenceSize();
            }
        }
        // Emptied so a second reset does nothing.
        orientationSteps.clear();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is the add-photo picker. The picked image is decoded to fit the desk's
        // reference view, converted to ARGB_8888, and added as a new photo layer sized against the
        // base image.
        if (resultCode == RESULT_OK && requestCode == 1) {
            Uri imageUri = data.getData();
            Glide.with(EditActivity.this).load(imageUri).
                    asBitmap().fitCenter().into(
                    new SimpleTarget<Bitmap>(editDeskLayout.getReferenceViewWidth(),
                            editDeskLayout.getReferenceViewHeight()) {
                        @Override
                        public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                            Bitmap bmConverted = DisplayUtils.convertBitmap(resource, Bitmap.Config.ARGB_8888);
                            PhotoItemView iwItemView = new PhotoItemView(
                                    getApplicationContext(),
                                    filterView.getInputWidth(),
                                    filterView.getInputHeight()
                            );
                            iwItemView.setPhoto(bmConverted);
                            insertLayer(iwItemView);
                            setBottomBarVisible(false);
                        }
                    });
        }
    }
}
