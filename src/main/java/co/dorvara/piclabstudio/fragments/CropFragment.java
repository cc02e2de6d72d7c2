/*
 * Crop panel with cancel, apply and five aspect-ratio buttons that share one click listener. Ratio
 * buttons forward a PicLabView.CropRatio to the host's CropCallbacks and become the single
 * highlighted choice; apply calls onApplyCrop and, like cancel, pops the fragment back stack. The
 * free ratio is highlighted when the view is built.
 */
package co.dorvara.piclabstudio.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import co.dorvara.piclabstudio.R;
import co.dorvara.piclabstudio.filter.PicLabView;

public class CropFragment extends PanelFragment{
	
	private CropCallbacks callbacks;
	private View selectedRatioView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
				
		View v = inflater.inflate(R.layout.fragment_crop, container, false);
		
		v.findViewById(R.id.cancel_button).setOnClickListener(ratioClickListener);
		v.findViewById(R.id.apply_button).setOnClickListener(ratioClickListener);
		v.findViewById(R.id.free).setOnClickListener(ratioClickListener);
		v.findViewById(R.id.square).setOnClickListener(ratioClickListener);
		v.findViewById(R.id.crop_16x9).setOnClickListener(ratioClickListener);
		v.findViewById(R.id.crop_6x4).setOnClickListener(ratioClickListener);
		v.findViewById(R.id.crop_4x6).setOnClickListener(ratioClickListener);
		
		// Only the highlight is set here; onRatioChosen is not called for the initial free choice.
		selectRatio(v.findViewById(R.id.free));
				
		return v;
	}
	
	@Override
	public boolean onBackPressed() {
				
		// Returns false for every press, so this panel never handles back itself.
		return false;
	}
	
	private View.OnClickListener ratioClickListener = new View.OnClickListener() {

		 @Override

		 public void onClick(View v) {

			 // The null check guards only the switch; selectRatio below still runs when no host is
			 // attached.
			 if(callbacks !=null)
				 
				 switch(v.getId()) {
					 
				 		// Cancel and apply return before selectRatio, so they never take the
				 		// highlight.
				 		case R.id.cancel_button:

				 			getFragmentManager().popBackStack();
				 			return;
				 		case R.id.apply_button:
				 			
				 			callbacks.onApplyCrop();
				 			// Apply notifies the host first, then pops the back stack.
				 			getFragmentManager().popBackStack();
				 			return;
				 		case R.id.free:

				 			callbacks.onRatioChosen(PicLabView.CropRatio.RATIO_FREE);
				 			break;
					 	case R.id.square:

					 		callbacks.onRatioChosen(PicLabView.CropRatio.RATIO_SQUARE);
				 			break;
					 	case R.id.crop_16x9:

					 		callbacks.onRatioChosen(PicLabView.CropRatio.RATIO_16_9);	
				 			break;
					 	case R.id.crop_6x4:

					 		callbacks.onRatioChosen(PicLabView.CropRatio.RATIO_6_4);	
				 			break;
					 	case R.id.crop_4x6:

					 		callbacks.onRatioChosen(PicLabView.CropRatio.RATIO_4_6);
				 			break;
				 }
			 
			 selectRatio(v);
		 	}
	  };

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
			        
	        if (!(activity instanceof CropCallbacks)) {
	            throw new RuntimeException(activity.toString()
	                    + " must implement Callbacks");
	        }
	        callbacks = (CropCallbacks) activity;
	}
		
	@Override
	public void onDetach() {
	        super.onDetach();

		    callbacks.onPanelAction(getTag());
	        callbacks = null;
	 }
	
	/**
	 * Keeps one highlighted ratio button by unselecting the previous one before selecting v.
	 */
	private void selectRatio(View v){
		
		if(selectedRatioView != null)
			selectedRatioView.setSelected(false);
		
		v.setSelected(true);
		selectedRatioView = v;
	}
	
	public interface CropCallbacks extends PanelCallbacks {

		public void onRatioChosen(PicLabView.CropRatio ratio);

		public void onApplyCrop();

	}
}
