/*
 * Sticker-artwork panel: a grid of sticker packs loaded from Parse slides aside to reveal a second
 * grid holding the chosen pack's artworks. Tapping a pack builds a fresh ArtworkAdapter. Unless
 * the pack is locked and unpaid, the artwork grid animates in along with the back button, alpha
 * slider and tool menu; hideArtworks reverses this and discards the grid. Both adapters report
 * zero items until a global layout listener has measured their grid and set a column count and
 * item height. Selections, alpha changes and tool buttons go to the host activity through
 * ArtworkCallbacks, which onAttach requires.
 */
package co.dorvara.piclabstudio.fragments;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.analytics.Logger;
import co.dorvara.piclabstudio.analytics.pdf.PdfLoaderFactory;
import co.dorvara.piclabstudio.model.parse.Artwork;
import co.dorvara.piclabstudio.model.parse.StickerPack;
import co.dorvara.piclabstudio.ui.ArtworkPurchaseActivity;
import co.dorvara.piclabstudio.ui.widget.RecyclingImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.parse.ParseQuery;
import com.parse.ParseQueryAdapter;

import java.util.concurrent.TimeUnit;

public class ArtworkFragment extends PanelFragment {
	
	private static final String TAG = Logger.makeLogTag(ArtworkFragment.class);
	
	/**
	 * Host activity, set in onAttach and cleared in onDetach; every click handler calls through
	 * it.
	 */
	private ArtworkCallbacks callbacks;
	
	private PackAdapter packAdapter;
	private ArtworkAdapter artworkAdapter;
	
	/**
	 * Pixel sizes read from resources in onCreate. packWidth and packHeight fix each pack tile's
	 * aspect ratio, artworkSize is the target artwork column width, and spacing is added to either
	 * when counting columns.
	 */
	private int packWidth;
	private int packHeight;
	private int artworkSize;
	private int spacing;
	
	/**
	 * True while artworkLayout is shown; set by showPanel and hideArtworkPanel and read by
	 * onBackPressed.
	 */
	private boolean panelUp=true;
	
	/**
	 * Pack whose artworks are shown; ArtworkAdapter's query filters on it, so it must be assigned
	 * before that adapter is built.
	 */
	private StickerPack selectedPack;
	
	private GridView packGrid;
	/**
	 * Null whenever no pack is open; created on a pack tap, then removed and nulled when
	 * hideArtworks finishes its slide-out.
	 */
	private GridView artworkGrid;
	private RelativeLayout gridContainer;
	
	private LinearLayout artworkLayout;
	private FrameLayout keyboardMenu;
	
	private ImageButton backButton;
	private SeekBar alphaSeekBar;
	private TextView titleView;
	
	/**
	 * Contract the host activity must implement; the three tool methods receive artworkLayout's
	 * current height in pixels.
	 */
	public interface ArtworkCallbacks extends PanelCallbacks {

		void onArtworkSelected(Artwork artwork);

		void onAlphaChanged(float alpha);

		void onFontToolOpened(int height);

		void onShadowToolOpened(int height);
		
		void onEraserToolOpened(int height);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		// Called here, before the pack adapter whose tiles call needsPurchase is created.
		initBilling();
		packWidth = getResources().getDimensionPixelSize(R.dimen.artwork_pack_width);
	    packHeight =getResources().getDimensionPixelSize(R.dimen.artwork_pack_height);
	    artworkSize =getResources().getDimensionPixelSize(R.dimen.artwork_size);
	    spacing =getResources().getDimensionPixelSize(R.dimen.artwork_spacing);
		// Built once per fragment instance and reused by each onCreateView, whereas artworkAdapter
		// is rebuilt for every pack tap.
		packAdapter = new PackAdapter(getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.fragment_artwork, container, false);
		
		v.findViewById(R.id.btn_apply).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Slides the whole panel down first and notifies the host, with this fragment's
				// tag, only once that animation ends.
				hidePanel(new AnimatorListenerAdapter(){
				
					@Override
					public void onAnimationEnd(Animator animation) {

						callbacks.onPanelAction(getTag());

					}
				});
				
			}

		});
		
		packGrid = (GridView)v.findViewById(R.id.artwork_pack_grid_view);
		
		packGrid.setAdapter(packAdapter);
		packGrid.setOnItemClickListener(new PackClickListener());
		packGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
		    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
		    @Override
		    public void onGlobalLayout() {
		        // Runs on every layout until a positive column count is found, then unregisters
		        // itself; while the grid is narrower than one column, the adapter stays empty and
		        // the listener stays registered.
		        if (packAdapter.getColumnCount() == 0) {

		            // Integer division rounds down. For example, width 1080 with
		            // packWidth 300 and spacing 20 gives 3 columns.
		            final int numColumns = packGrid.getWidth() / (packWidth + spacing);
		            if (numColumns > 0) {
		                // Continuing the example, 1080 / 3 - 20 gives a column width of 340, and
		                // the item height keeps the pack's aspect ratio: with packHeight 200 it is
		                // 340 * 200 / 300 = 226 after integer division.
		                final int columnWidth = (packGrid.getWidth() / numColumns) - spacing;
		                        // The column count must be set before setItemHeight, because its
		                        // notifyDataSetChanged is what makes getCount stop returning 0.
		                        packAdapter.setColumnCount(numColumns);
		                        packAdapter.setItemHeight(columnWidth * packHeight/ packWidth);
		                    // removeOnGlobalLayoutListener exists from Jelly Bean on; older
		                    // releases only have the removeGlobalOnLayoutListener spelling.
		                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
		                        packGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
		                    } else {
		                        packGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
		                    }
		            }
		        }
		    }});
		
		gridContainer = (RelativeLayout) v.findViewById(R.id.layout_grid);
		
		backButton = (ImageButton) v.findViewById(R.id.btn_back);
		backButton.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
					
				hideArtworks();
			}
			
		});
		
		// Each tool button reports artworkLayout's current height with its callback; the layout
		// has been measured by the time a click can happen.
		v.findViewById(R.id.color_picker_font_button) .setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				callbacks.onFontToolOpened(artworkLayout.getHeight());
			}
			
		});
		
		v.findViewById(R.id.shadow_button).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				callbacks.onShadowToolOpened(artworkLayout.getHeight());
			}
			
		});
		
		v.findViewById(R.id.eraser_button).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				callbacks.onEraserToolOpened(artworkLayout.getHeight());
			}
			
		});
		
		alphaSeekBar = (SeekBar) v.findViewById(R.id.sb_alpha);
		titleView = (TextView)v.findViewById(R.id.tv_title);
		artworkLayout=(LinearLayout) v.findViewById(R.id.layout_artwork);
		keyboardMenu = (FrameLayout) v.findViewById(R.id.keyboard_menu);
		
		alphaSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				
				// Maps progress to the range 0 to 1, e.g. 50 of a max of 100 gives 0.5; it also
				// fires for programmatic changes, since fromUser is ignored.
				callbacks.onAlphaChanged((float) progress/ (float)seekBar.getMax());
			}
		});
				
		return v;
	}

	@Override
	public void onResume() {

		super.onResume();
		// Rebinding re-runs needsPurchase for each pack tile, so the dollar sign reflects
		// purchases made while the fragment was paused, such as in ArtworkPurchaseActivity.
		packAdapter.notifyDataSetChanged();
		if(artworkAdapter !=null)
			artworkAdapter.notifyDataSetChanged();
			
	}
	
	@Override
	public void onAttach(Activity activity) {
		
		super.onAttach(activity);
			        
        // Fails at attach time if the host cannot receive callbacks, rather than at the first
        // click.
        if (!(activity instanceof ArtworkCallbacks)) {
            throw new RuntimeException(activity.toString()+ " must implement Callbacks");
        }
            
        callbacks = (ArtworkCallbacks) activity;
	}
	
	@Override
	public void onDetach() {
	        
		super.onDetach();
		    
		// The host hears this fragment's tag on detach as well as on Apply.
		callbacks.onPanelAction(getTag());
		callbacks = null;
		
	}
	
	@Override
	public boolean onBackPressed(){

		// Returns true when the press is used here: with the panel up, an artwork grid open and
		// the panel not hidden, it closes the grid; otherwise the result is whether the panel is
		// hidden.
		boolean consume = true;
		if( panelUp && artworkGrid != null && !isPanelHidden()){
			
			hideArtworks();
				
		}
		else
			consume=isPanelHidden();
		
		return consume;
	}
	
	private void hideArtworks(){
		
		// Does nothing when no pack is open.
		if(artworkGrid != null){
			packGrid.animate().translationX(0);
			// The grid slides right by its own width and is detached and nulled only at animation
			// end; the inner null check skips the removal if the field was already cleared by
			// then.
			artworkGrid.animate().translationX(artworkGrid.getWidth()).setListener(new AnimatorListenerAdapter(){
			
				@Override
				public void onAnimationEnd(Animator animation) {
					if(artworkGrid != null){
						((ViewGroup) artworkGrid.getParent()).removeView(artworkGrid);
						artworkGrid= null;
					}
				}
				
			});
			// Back button, slider and tool menu fade out and are hidden at animation end, while
			// the title fades back in, which reverses the free-pack branch of continueWithPack.
			backButton.animate().alphaBy(1).alpha(0).setListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationEnd(android.animation.Animator animation) {
					backButton.setVisibility(View.GONE);
				}
			
			});
			alphaSeekBar.animate().alphaBy(1).alpha(0).setListener(new AnimatorListenerAdapter(){
				@Override
				public void onAnimationEnd(android.animation.Animator animation) {
					alphaSeekBar.setVisibility(View.GONE);
				}
			});
			titleView.animate().alphaBy(0).alpha(1).setListener(null);
			keyboardMenu.animate().alphaBy(1).alpha(0).setListener(new AnimatorListenerAdapter(){

				@Override
				public void onAnimationEnd(android.animation.Animator animation) {
					// INVISIBLE rather than GONE keeps the menu's space in the layout.
					keyboardMenu.setVisibility(View.INVISIBLE);
				}
			});

		}
	}
	
	private void continueWithPack(){
		
		
		 // A locked, unpaid pack opens the purchase screen with the pack's id, name and store SKU;
		 // the artwork grid has already been added but stays off-screen to the right.
		 if(needsPurchase(selectedPack)) {
			 // When this call returns false, only a toast with the billing-unavailable warning is
			 // shown instead of the purchase screen.
			 if(com.anjlab.android.iab.v3.c_2.a(getActivity())) 
			 {
				Intent purchaseIntent = new Intent(getActivity(), ArtworkPurchaseActivity.class);
								 
				purchaseIntent.putExtra(ArtworkPurchaseActivity.stickerPackIdExtra, selectedPack.getObjectId());
				purchaseIntent.putExtra(ArtworkPurchaseActivity.packNameExtra, selectedPack.getName());
				purchaseIntent.putExtra(ArtworkPurchaseActivity.skuExtra, selectedPack.getPlayStorePurchaseId());
				startActivity(purchaseIntent);
		     }
			 else 
				 				
				 Toast.makeText(getActivity(), R.string.warning_billing_unavailable, Toast.LENGTH_LONG).show();
		 	
		 
		} 
		else
		{
			// Free or owned pack: the pack grid slides left out of view while the artwork grid
			// moves from where setX placed it, at the container's right edge, to translation 0.
			packGrid.animate().translationX(-packGrid.getWidth()).setListener(null);
			artworkGrid.animate().translationX(0).setListener(null);
			backButton.setVisibility(View.VISIBLE);
			backButton.animate().alphaBy(0).alpha(1).setListener(null);
			
			alphaSeekBar.setVisibility(View.VISIBLE);
			alphaSeekBar.animate().alphaBy(0).alpha(1).setListener(null);

			titleView.animate().alphaBy(1).alpha(0).setListener(null);
			keyboardMenu.setVisibility(View.VISIBLE);
			keyboardMenu.animate().alphaBy(0).alpha(1).setListener(null);
		}
	}
	
	 /**
	  * Opens a pack: prepares the artwork grid off-screen, binds a fresh adapter for the tapped
	  * pack, then hands off to continueWithPack.
	  */
	 public class PackClickListener implements AdapterView.OnItemClickListener {
		

		    @Override
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	
		    	// A grid left from an earlier pack is reused; inflate is passed false so the grid
		    	// is not attached until addView below.
		    	if(artworkGrid == null){
		    		
		    		artworkGrid = (GridView) getActivity().getLayoutInflater().inflate(R.layout.include_artwork_grid_view, gridContainer, false);
		    		
		    	}
		    	
		    	// setX puts the grid's left edge at the container's width, just past its right
		    	// side, which is where the slide-in starts.
		    	artworkGrid.setX(gridContainer.getWidth());
		    	artworkGrid.setOnItemClickListener(new ArtworkClickListener());
		    	// Assigned before the ArtworkAdapter is created, because that adapter's query
		    	// factory reads selectedPack.
		    	selectedPack =  (StickerPack) parent.getItemAtPosition(position);
		    	artworkAdapter = new ArtworkAdapter(getActivity());
		    	artworkGrid.setAdapter(artworkAdapter);
		    	artworkGrid.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

				    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
				    @Override
				    public void onGlobalLayout() {
				        // The new adapter starts with column count 0, so it shows nothing until
				        // this sizes it; e.g. width 1000 with artworkSize 180 and spacing 20 gives
				        // 1000 / 200 = 5 columns of 200 - 20 = 180 px, and items are square.
				        if (artworkAdapter.getColumnCount() == 0) {
				        	
				            final int numColumns = artworkGrid.getWidth() / (artworkSize + spacing);
				            if (numColumns > 0) {
				                final int columnWidth = (artworkGrid.getWidth() / numColumns) - spacing;
				                        artworkAdapter.setColumnCount(numColumns);
				                        artworkAdapter.setItemHeight(columnWidth);
				                        // Notifies even when setItemHeight returned early on an
				                        // unchanged height, so getCount is re-read now that the
				                        // column count is set.
				                        artworkAdapter.notifyDataSetChanged();

				                   if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
				                        artworkGrid.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				                    } else {
				                         artworkGrid.getViewTreeObserver().removeGlobalOnLayoutListener(this);
				                    }
				            }
				        }
				    }});
		    	// A reused grid may still be a child of the container, and addView throws for a
		    	// view that already has a parent, so it is detached first.
		    	if(artworkGrid.getParent() != null)
		    		((ViewGroup) artworkGrid.getParent()).removeView(artworkGrid);		    	
		    	
		    	gridContainer.addView(artworkGrid);
		    	continueWithPack();
		    }

	}
	 
	 public class ArtworkClickListener implements AdapterView.OnItemClickListener {
			

		    @Override
		    public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		    	// Marks the tapped cell selected and passes the adapter's item at that position to
		    	// the host.
		    	v.setSelected(true);
		    	callbacks.onArtworkSelected(artworkAdapter.getItem(position));
		    }

	}
	
	/**
	 * Pack tiles from Parse, ordered by the "order" field and capped at 1000, taken from the local
	 * cache when it is under 24 hours old and from the network otherwise.
	 */
	private class PackAdapter extends ParseQueryAdapter<StickerPack>{
		
	private int itemHeight = 0;
    private int columnCount = 0;
    private Context context;

    private AbsListView.LayoutParams itemParams;
	
	public PackAdapter(Context context) {
		
		super(context, new ParseQueryAdapter.QueryFactory<StickerPack>() {
			public ParseQuery<StickerPack> create() {
			 ParseQuery<StickerPack> query =  new ParseQuery<StickerPack>(
        StickerPack.class);

		query.orderByAscending("order");
        query.setLimit(1000);
        query.setMaxCacheAge(TimeUnit.HOURS.toMillis(24));
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
			
        return query;
					}
		});
		
		this.context = context;

    	itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		
	}
	
	@Override
	public View getItemView(StickerPack pack, View view, ViewGroup parent) {
		
		return buildPackView(pack, view, parent);
	}
	
	@Override
	public int getCount() {
		// Reports no items until setColumnCount has run, which keeps the grid empty before its
		// width is known.
		return getColumnCount() == 0 ? 0 : super.getCount();
	}
	
	@Override
	public boolean hasStableIds() {
		return true;
	}
	
	public View buildPackView(StickerPack pack, View view, ViewGroup parent) {
        
		ImageView packImage;

        // Each call inflates a fresh tile rather than reusing the passed view, and gives it the
        // current itemParams.
        view = View.inflate(getContext(), R.layout.grid_item_artwork, null);
        view.setLayoutParams(itemParams);

        if (view.getLayoutParams().height != itemHeight) {
             view.setLayoutParams(itemParams);
        }
        
        // The dollar sign shows only on packs that needsPurchase reports as locked and unpaid.
        view.findViewById(R.id.tv_dollar_sign).setVisibility(needsPurchase(pack) ? View.VISIBLE : View.GONE);
        packImage = (ImageView) view.findViewById(R.id.artwork_pack_image);
        
        Glide.with(context).load(pack.getListingImageFile().getUrl())
		.into(packImage);

        return view;
}
	
	 /**
	  * A changed height replaces the shared LayoutParams and rebinds all items; an unchanged
	  * height returns without notifying.
	  */
	 public void setItemHeight(int height) {
	        if (height == itemHeight) {
	            return;
	        }
	        itemHeight = height;
	        itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
	        notifyDataSetChanged();
	    }
	
	 public void setColumnCount(int columnCount) {
	        this.columnCount = columnCount;
	    }
	 
	 public int getColumnCount() {
	        return columnCount;
	    }
}
	
	/**
	 * Artworks of selectedPack, oldest first by createdAt, capped at 1000 and cached like the
	 * packs; pagination is off so every result loads in one page.
	 */
	private class ArtworkAdapter extends ParseQueryAdapter<Artwork>{
		
	private int itemHeight = 0;
    private int columnCount = 0;
    private final Context context;

    private AbsListView.LayoutParams itemParams;
	
	public ArtworkAdapter(Context context) {
		
		super(context, new ParseQueryAdapter.QueryFactory<Artwork>() {
			
			@Override
			public ParseQuery<Artwork> create() {
				
				ParseQuery<Artwork> query =  new ParseQuery<Artwork>(
        Artwork.class);
				
				query.whereEqualTo("pack",selectedPack);
				query.addAscendingOrder("createdAt");
        query.setLimit(1000);
        query.setMaxCacheAge(TimeUnit.HOURS.toMillis(24));
        query.setCachePolicy(ParseQuery.CachePolicy.CACHE_ELSE_NETWORK);
				
        return query;
			}
		});
		
		setPaginationEnabled(false);
		
		this.context = context;
		
		itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.MATCH_PARENT);
		
	}
	
	@Override
	public View getItemView(Artwork artwork, View v, ViewGroup parent) {
		
		return buildArtworkView(artwork, v, parent);
	}
	
	@Override
	public int getCount() {
		
		return getColumnCount() == 0 ? 0 : super.getCount();
	}
	
	@Override
	public boolean hasStableIds() {
		
		return true;
	}
	
	public View buildArtworkView(Artwork artwork, View v, ViewGroup parent) {
        
		ImageView artworkImage;

        // A null view gets a new RecyclingImageView; otherwise the passed view is reused as an
        // ImageView.
        if (v == null) {
        	
        	artworkImage = new RecyclingImageView(context);
        	artworkImage.setLayoutParams(itemParams);
        	
        	v = artworkImage;

        } 
        else 
        	artworkImage = (ImageView) v;

        // Recycling view
        if (v.getLayoutParams().height != itemHeight) {
             // A reused view sized for an older itemHeight gets the current params.
             v.setLayoutParams(itemParams);
        }
        
        // A PDF file takes precedence and goes through PdfLoaderFactory; only without one is the
        // PNG loaded through Glide, which keeps both source and resized images in its disk cache.
        if(artwork.getFilePdf() != null)
        	 
        	PdfLoaderFactory.with(context).load(Uri.parse(artwork.getFilePdf().getUrl())).into(artworkImage);
        else if(artwork.getFilePng()!=null)
        {
        	// The color filter is cleared on the PNG path only.
        	artworkImage.clearColorFilter();
        	Glide.with(context).load(artwork.getFilePng().getUrl())
    		.diskCacheStrategy(DiskCacheStrategy.ALL)
    		.into(artworkImage);
        }
       
        return v;
}
	
	 public void setItemHeight(int height) {
	        if (height == itemHeight) {
	            return;
	        }
	        itemHeight = height;
	        itemParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight);
	        notifyDataSetChanged();
	    }
	
	 public void setColumnCount(int columnCount) {
	        this.columnCount = columnCount;
	    }
	 
	 public int getColumnCount() {
	        return columnCount;
	    }
}
	
	/**
	 * Slides artworkLayout back to translation 0 and marks it up; the listener is attached to this
	 * animation.
	 */
	public void showPanel(Animator.AnimatorListener animatorListener) {

	    this.panelUp=true;

		AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

		artworkLayout.animate().setInterpolator(accelerateDecelerateInterpolator).translationY(0).setListener(animatorListener);

	}
	
	public void hideArtworkPanel(Animator.AnimatorListener animatorListener) {

			this.panelUp=false;

			AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

			// Moves artworkLayout down by its own height, out of its area, and marks it down so
			// onBackPressed no longer closes the artwork grid.
			artworkLayout.animate().setInterpolator(accelerateDecelerateInterpolator).translationY(artworkLayout.getHeight()).setListener(animatorListener);

		}
	
	public void moveKeyboardMenu(int targetY){
		
		// Skipped when called before onCreateView has found the menu.
		if(keyboardMenu!=null){

			AccelerateDecelerateInterpolator accelerateDecelerateInterpolator = new AccelerateDecelerateInterpolator();

			keyboardMenu.animate().setInterpolator(accelerateDecelerateInterpolator).translationY(targetY).setListener(null);

		}
	}
	
	private boolean needsPurchase(StickerPack sp) {
		
		 // Needed only for packs whose lock type is "inapp" when the billing helper records
		 // neither the pack's own SKU nor the "artwork_all" SKU as purchased.
		 return sp.getLockType().equals("inapp") && !getBillingHelper().isPurchased(sp.getPlayStorePurchaseId()) && !getBillingHelper().isPurchased("artwork_all");
		 
	}
		
}
