/*
 * Hosts the app shell: a top bar with a title or logo and buttons, a left navigation drawer, and a
 * content area whose fragments are swapped by the FragmentsManager singleton. onCreate binds the
 * bar and registers the activity as drawer listener, so isDrawerOpen tracks the drawer. It then
 * prepares WSManager's main handler and ImageLoader, and hands FragmentsManager the drawer, a
 * MenuFragment and a HomeFragment. Fragments reach the bar through the public getters and setters.
 * A back press goes first to the home fragment or the manager's history, then to closing the
 * drawer, and only then to leaving or returning home.
 */
package com.calrolin.omnimoto;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calrolin.omnimoto.config.AppConfiguration;
import com.calrolin.omnimoto.fragments.FotoVideoFragment;
import com.calrolin.omnimoto.fragments.HomeFragment;
import com.calrolin.omnimoto.fragments.LoginFragment;
import com.calrolin.omnimoto.fragments.MenuFragment;
import com.calrolin.omnimoto.fragments.MyOmniautoFragment;
import com.calrolin.omnimoto.fragments.NewsFragment;
import com.calrolin.omnimoto.fragments.ProfileFragment;
import com.calrolin.omnimoto.fragments.ProveFragment;
import com.calrolin.omnimoto.fragments.RubricheDetailFragment;
import com.calrolin.omnimoto.fragments.SearchFragment;
import com.calrolin.omnimoto.manager.FragmentsManager;
import com.calrolin.omnimoto.ws.WSManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.edimotive.omnimoto.R;

public class MainActivity extends FragmentActivity implements DrawerLayout.DrawerListener
{
	private DrawerLayout mDrawerLayout;
	
	// TopBar
	private Button brandButton;
	private Button leftButton;
	private ImageButton menuButton;
	private ImageButton searchButton;
	
	private TextView headerTitle;
	private ImageView headerLogo;
	
	/**
	 * Kept in step by onDrawerOpened and onDrawerClosed; the menu key and the back press use it to
	 * choose between opening and closing.
	 */
	private boolean isDrawerOpen = false;
	
    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        this.mDrawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        this.mDrawerLayout.setDrawerListener(this);
        this.headerTitle = (TextView)findViewById(R.id.header_title);
        this.headerTitle.setTypeface(AppConfiguration.getBoldAppFont(this));
        this.headerLogo = (ImageView)findViewById(R.id.app_logo);
        this.leftButton = (Button)findViewById(R.id.left_button);
        this.brandButton = (Button)findViewById(R.id.brand_button);
        this.searchButton = (ImageButton)findViewById(R.id.search_button);
        this.menuButton = (ImageButton)findViewById(R.id.menu_button);
        this.mDrawerLayout.setFocusableInTouchMode(false);
        this.brandButton.setTypeface(AppConfiguration.getDefaultAppFont(this));
        this.leftButton.setTypeface(AppConfiguration.getDefaultAppFont(this));
        // Set up before any fragment is created, so web service calls made by the first fragments
        // have their handler.
        WSManager.createMainHandler(this);
        // The isInited check stops a recreated activity from initialising the shared loader a
        // second time.
        if (!ImageLoader.getInstance().isInited())
        	ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
        // Other code in this class calls the no-argument getInstance, so this context-taking call
        // runs first, and the drawer is handed over before any fragment is set.
        FragmentsManager fm = FragmentsManager.getInstance(this);
        fm.setDrawerLayout(mDrawerLayout);
        fm.setMenuFragment(new MenuFragment());
        fm.setContentFragment(new HomeFragment());
    }
    
    /*** BUTTON CLICK ***/
    
    public void onClickMenu(View view)
    {
    	// Opens the left drawer; it is bound to the menu button outside this class's code.
    	this.mDrawerLayout.openDrawer(Gravity.LEFT);
    }
    
    /**
     * Replaces the logo with a text title; setLogoTitle reverses this by clearing the text and
     * showing the logo.
     */
    public void setTextTitle(String title)
    {
    	this.headerTitle.setText(title);
    	this.headerLogo.setVisibility(View.GONE);
    	this.headerTitle.setVisibility(View.VISIBLE);
    }
    
    public void setLogoTitle()
    {
    	this.headerTitle.setText("");
    	this.headerLogo.setVisibility(View.VISIBLE);
    	this.headerTitle.setVisibility(View.GONE);
    }
    
    public Button getBrandButton()
    {
    	return this.brandButton;
    }
    
    public ImageButton getSearchButton()
    {
    	return this.searchButton;
    }
    
    /**
     * Takes a View visibility constant (VISIBLE, INVISIBLE or GONE).
     */
    public void setBrandButtonVisibility(int visibility)
    {
    	this.brandButton.setVisibility(visibility);
    }
    
    public void setSearchButtonVisibility(int visibility)
    {
    	this.searchButton.setVisibility(visibility);
    }
    
    public Button getLeftButton()
    {
    	return leftButton;
    }
    
    public ImageButton getMenuButton()
    {
    	return menuButton;
    }
 
    /*** NAVIGATION ***/
    
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) 
    {
    	// The menu key toggles the drawer instead of opening an options menu.
    	if(!this.isDrawerOpen)
    		this.mDrawerLayout.openDrawer(Gravity.LEFT);
    	else
    		this.mDrawerLayout.closeDrawer(Gravity.LEFT);
    	return true;
    }
    
    public void onBackPressed() 
    {
    	
        // On the home screen, HomeFragment gets the first chance at the press; false means it did
        // not consume it.
        if (FragmentsManager.getInstance().getActualContentFragment() instanceof HomeFragment)
        {
            if (!((HomeFragment) FragmentsManager.getInstance().getActualContentFragment()).onBackPressed()) 
            {
            	if(this.isDrawerOpen)
            		this.mDrawerLayout.closeDrawer(Gravity.LEFT);
            	else
            		super.onBackPressed();
            }
        } 
        else 
        {
        	 // On other screens, the fragment history comes first; false means there was no
        	 // earlier step to return to.
        	 if (!FragmentsManager.getInstance().goBack()) 
             {
        		 if(this.isDrawerOpen)
             		this.mDrawerLayout.closeDrawer(Gravity.LEFT);
        		 else
        		 {
        			 // For the listed section fragments, back replaces the content with a new
        			 // HomeFragment instead of leaving. Any other fragment falls through to the
        			 // default back handling.
        			 if(!(FragmentsManager.getInstance().getActualContentFragment() instanceof SearchFragment)
             				&&
             			!(FragmentsManager.getInstance().getActualContentFragment() instanceof LoginFragment)
             				&&
             			!(FragmentsManager.getInstance().getActualContentFragment() instanceof ProfileFragment)
             				&&
             			!(FragmentsManager.getInstance().getActualContentFragment() instanceof MyOmniautoFragment)
             				&&
             			!(FragmentsManager.getInstance().getActualContentFragment() instanceof NewsFragment)
             				&&
             			!(FragmentsManager.getInstance().getActualContentFragment() instanceof RubricheDetailFragment)
             				&&
             			!(FragmentsManager.getInstance().getActualContentFragment() instanceof FotoVideoFragment)
             				&&
             			!(FragmentsManager.getInstance().getActualContentFragment() instanceof ProveFragment))
        			 {
        				 super.onBackPressed();
        			 }
        			 else
        				 FragmentsManager.getInstance().setContentFragment(new HomeFragment());
        		 }	 
             }
        }
    }
    
    /*** MENU ***/
    
    @Override
    public void onDrawerClosed(View view) 
    {
        // Set from drawer callbacks rather than at the openDrawer or closeDrawer calls, so the
        // flag changes only once the drawer has settled.
        isDrawerOpen = false;
    }

    @Override
    public void onDrawerOpened(View view) 
    {
        isDrawerOpen = true;
    }

    
	@Override
	public void onDrawerSlide(View view, float slideOffset) 
	{
		// Slide progress and state changes are not needed; only the open and closed events matter.
		return;
	}

	@Override
	public void onDrawerStateChanged(int newState) 
    {
		return;
	}
	
	/**
	 * Lets fragments swap the logo image shown in the header.
	 */
	public void setHeaderImageResource(int resource)
	{
		this.headerLogo.setImageResource(resource);
	}
}
