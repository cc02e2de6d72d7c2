/*
 * Base for bottom panels: tracks whether the panel is slid away and animates the whole fragment
 * view down by its height, or back to 0, over 200 ms. Subclasses decide back-press handling.
 */
package co.dorvara.piclabstudio.fragments;

import android.animation.Animator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;

public abstract class PanelFragment extends BaseFragment{
	
	private boolean panelHidden=false;
	
	public interface PanelCallbacks {

		public void onPanelAction(String tag);

	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		
		super.onViewCreated(view, savedInstanceState);
		
		// A clickable root consumes touches, so taps on empty panel space don't fall through to
		// views beneath.
		view.setClickable(true);
	}

    public abstract boolean onBackPressed();
    
    public void restorePanel() {

        panelHidden=false;
        
        if(getView()!=null)

        	getView().animate().setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).translationY(0).setListener(null);
    }
    
    public void hidePanel(Animator.AnimatorListener animatorListener) {

    	// The flag flips at once, before the animation starts, and even when there is no view yet.
    	panelHidden=true;
    	
        if(getView()!=null)
        	getView().animate().setDuration(200).setInterpolator(new AccelerateDecelerateInterpolator()).translationY(getView().getHeight()).setListener(animatorListener);
    }
    
    public boolean isPanelHidden() {
    	
    	return panelHidden;
    }


}
