/*
 * Plays a single video with seek, speed, step and annotation controls, which it hands to
 * CusMediaController, and switches the video between a fitted layout and an enlarged full-screen
 * layout. onCreate resolves the video URI, looking up reference videos in the database. It then
 * reads the video's pixel size and places the navigator and favourite/info button. onStart
 * computes the fitted rect for the current orientation into static fields that outlive rotation.
 * perform, translateVideoView and scaleVideoView move the video and keep the drawing overlay in
 * step with it, while finishActivity returns favourite and dual-view requests to the caller.
 */
package com.zenvetra.singleview;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.daldenix.utils.Command;
import com.daldenix.utils.GeneralViewUtils;
import com.daldenix.utils.MLog;
import com.daldenix.utils.SettingUtility;
import com.daldenix.utils.Size;
import com.quarotia.utils.CaptureUtility;
import com.quarotia.videotextureview.VideoTextureView;
import com.zenvetra.DoubleTapableActivity;
import com.zenvetra.FolderActivity;
import com.zenvetra.LaunchActivity;
import com.zenvetra.R;
import com.zenvetra.VideoActivity;
import com.zenvetra.database.DbUtility;
import com.zenvetra.database.VideoDbAdapter;
import com.zenvetra.model.FolderSection;
import com.zenvetra.model.VideoData;
import com.zenvetra.utils.DrawingUtility;
import com.zenvetra.utils.VideoProcessingUtils;
import com.zenvetra.utils.VideoUtility;
import com.zenvetra.utils.ViewUtility;
import com.zenvetra.view.FloatingTextView;
import com.zenvetra.view.VideoGestureOverlay;
import com.zenvetra.view.drawtype.DrawingView;

/**
 * perform is the Command action, bound to the gesture overlay's double tap in initVideoViewSize.
 */
public class SingleVideoActivity extends VideoActivity implements Command, DoubleTapableActivity{
	//Constants
	public final static String SELECTED_VIDEO = "selectedVideo";
	public final static String VIDEO_WIDTH = "videoWidth";
	public final static String VIDEO_HEIGHT = "videoHeight";
	/**
	 * Bundle keys used by onSaveInstanceState and onRestoreInstanceState for playback position and
	 * playing state.
	 */
	public final static String CURR_VIDEO_POS = "currVideoPos";
	public final static String CURR_VIDEO_STATE = "currVideoState";
	/**
	 * Result extra keys that finishActivity sets, paired with the mode values below.
	 */
	public final static String TO_DUAL_REQUEST = "TO_DUAL_REQUEST";
	public final static String ADD_TO_FAVOURITE_REQUEST = "ADD_TO_FAVOURITE_REQUEST";
	public final static int ADD_TO_FAVOURITE_MODE =  1;
	public final static int TO_DUAL_MODE = 0;
	
	private ImageButton favouriteOrInfoBtn;
	private VideoTextureView videoView;
	private VideoGestureOverlay gesture;
	private RelativeLayout navigator;
	private CusMediaController mediaController;
	/**
	 * Intrinsic video size in pixels, taken from a throwaway MediaPlayer or from the instance
	 * retained across a configuration change; stays zero when MediaPlayer.create returns null.
	 */
	private int videoWidth, videoHeight;
	/**
	 * Set on any star press and reported to the caller through ADD_TO_FAVOURITE_REQUEST when the
	 * activity finishes.
	 */
	private boolean needAddToFavourite;
	private FloatingTextView infoTv;
	
	/**
	 * Fitted display rect of the video for each orientation; static so that a rect computed before
	 * a rotation is still there afterwards, and cleared in finishActivity so the next video starts
	 * fresh.
	 */
	private static Rect portraitRect, landscapeRect;
	/**
	 * perform tells the modes apart by comparing the view's current LayoutParams object by
	 * identity with these two instances.
	 */
	private LayoutParams normalLayoutParam, fullScrLayoutParam, navLayout;
	private Rect fullRect;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.single_video_view);
				
		getWindow().setBackgroundDrawable(null);
		
		// The volume keys adjust the media stream while this activity is shown.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		
		favouriteOrInfoBtn=(ImageButton)findViewById(R.id.fav_or_info_btn);
		gesture=(VideoGestureOverlay)findViewById(R.id.gesture_view);
		ImageButton playBtn=(ImageButton)findViewById(R.id.play_pause);
		ImageButton speedBtn=(ImageButton)findViewById(R.id.speed);
		drawingView = (DrawingView) findViewById(R.id.drawing_view);
		
		videoView = (VideoTextureView)findViewById(R.id.video_view);
		
		Intent intent = getIntent();		
		Uri url=intent.getData();
		//reference videos are opened by a tatechnique: uri and looked up in the database
		if(url.getScheme()!=null&&url.getScheme().equals("tatechnique")){
			VideoDbAdapter db =DbUtility.openRefVideoDb();
			Cursor c=db.getAllItems();
			String path=null;
			if(c.moveToFirst()){
				do{
					VideoData data=new VideoData(c,true);
					if(data.getPath().contains(url.getPath())){
						path=data.getPath();
						LaunchActivity.setSelectedVideo(data);
						break;
					}
				}while(c.moveToNext());
			}
			c.close();
			// After finish() inside onCreate the system goes straight to onDestroy, so
			// mediaController is still null there, which onDestroy checks.
			if(path==null){
				Toast.makeText(this, "The video is not found", Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			url=Uri.parse(path);
		}
		
		mediaController = new CusMediaController(this, url, videoView,
				(SeekBar)findViewById(R.id.seek_bar), 
				(ImageButton)findViewById(R.id.move_left), 
				(ImageButton)findViewById(R.id.move_right),
				speedBtn,
				playBtn,
				(ImageButton)findViewById(R.id.sync_point), 
				(TextView)findViewById(R.id.name_lbl), 
				((RelativeLayout) findViewById(R.id.anno_edtr)),
				null,
				gesture,
				drawingView);
		// Non-null only after a configuration change, when onRetainNonConfigurationInstance handed
		// back the size, so the file is not opened again just to measure it.
		Integer[] wh = (Integer[])getLastNonConfigurationInstance();
		if(wh==null){
			// create returns an already prepared player, so the size can be read at once; the
			// player is released right away.
			MediaPlayer mp=MediaPlayer.create(this, url);
			if(mp!=null){
				videoWidth=mp.getVideoWidth();
				videoHeight=mp.getVideoHeight();
				mp.reset();
				mp.release();
			}
		}
		else{
			videoWidth=wh[0];
			videoHeight=wh[1];
		}
		MLog.a("video size: "+videoWidth+" "+videoHeight);			
		fullScrLayoutParam=new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		fullScrLayoutParam.addRule(RelativeLayout.CENTER_IN_PARENT);
		
		navigator=(RelativeLayout)findViewById(R.id.navigator);
		navLayout=(LayoutParams)navigator.getLayoutParams();
		LayoutParams foiLp=(LayoutParams)favouriteOrInfoBtn.getLayoutParams();
		
		// With the timing bar at the bottom the navigator sits above the controller row and the
		// button moves to the top; otherwise the navigator is at the top and the button below it.
		if(SettingUtility.timingBarToBottom){
			navLayout.addRule(RelativeLayout.ABOVE, R.id.controller1);
			navLayout.bottomMargin = (int) getResources().getDimension(R.dimen.media_navigator_bottom_margin);
			foiLp.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		}
		else{	
			navLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			foiLp.addRule(RelativeLayout.BELOW, R.id.navigator);
		}
		
		needAddToFavourite=false;
		favouriteOrInfoBtn.setBackground(null);
		VideoData data=mediaController.getVideo();
		if(data.isRefVideo())
			favouriteOrInfoBtn.setImageResource(R.drawable.infos);
		else{
			favouriteOrInfoBtn.clearColorFilter();
			// The star is yellow when the selected video is in the "Favourite Videos" folder.
			favouriteOrInfoBtn.setImageResource(LaunchActivity.getSelectedVideo().folder.equals("Favourite Videos")?R.drawable.star_yellow:R.drawable.star_white);
		}
		// Text panel with the description, shown and hidden by toFavClicked for reference videos,
		// placed to the left of the button and aligned with its top.
		infoTv=new FloatingTextView(this, data.description);
		infoTv.getLayoutParams().addRule(RelativeLayout.LEFT_OF, R.id.fav_or_info_btn);
		infoTv.getLayoutParams().addRule(RelativeLayout.ALIGN_TOP, R.id.fav_or_info_btn);
		infoTv.getScrollView().setBackgroundResource(R.color.black);
		
		if(GeneralViewUtils.isTablet(this)){
			favouriteOrInfoBtn.getLayoutParams().width=40;
			favouriteOrInfoBtn.getLayoutParams().height=40;
		}
		
		prepareViews();
	}

	@Override
    protected void onStart() {
		// Prepares the texture view only once, then recomputes the fitted sizes, since the screen
		// may have rotated since the last start.
		if(!videoView.isPrepared())
			mediaController.prepareTextureVideoView();
		initVideoViewSize();
    	super.onStart();
    }
	
	@Override
	protected void onResume() {
		super.onResume();

		// Starts from the full display size and switches to the fitted rect of the current
		// orientation once both rects are known.
		videoView.width=getWindowManager().getDefaultDisplay().getWidth();
		videoView.height=getWindowManager().getDefaultDisplay().getHeight();
		if(portraitRect!=null&&landscapeRect!=null)
			if(videoView.width<videoView.height){
				videoView.width=portraitRect.width();
				videoView.height=portraitRect.height();
			}else{
				videoView.width=landscapeRect.width();
				videoView.height=landscapeRect.height();
			}
		MLog.a("video view size: "+videoView.width+" "+videoView.height);
	}
	
	@Override
	protected void onPause() {
		// From full screen, perform either resets a moved view or toggles back; both end in the
		// normal layout, so the activity pauses unenlarged.
		if(videoView.getLayoutParams()==fullScrLayoutParam)
			perform();
		mediaController.pause();
		super.onPause();
	}
    
    @Override
    protected void onStop() {
    	MLog.a("LIFE CYCLE - ACTIVITY - onStop");
    	super.onStop();
    }
	
    @Override
    protected void onDestroy() {
    	if (mediaController != null) {
    		mediaController.releaseMediaPlayer();
    	}
    	if(videoView!=null)
    		videoView.release();
    	super.onDestroy();
    }
    
    @Override
    protected void onSaveInstanceState(Bundle outState) {
    	// Position, playing state and annotation flag are written before the view is reset below.
    	int videoPos = videoView.getCurrentPosition();
    	outState.putInt(CURR_VIDEO_POS, videoPos);
    	outState.putBoolean(CURR_VIDEO_STATE, mediaController.isPlaying());
    	outState.putBoolean("annotationState", drawingView.isEnabled());
    	// A 0.6 px shift passes perform's 0.05 test, so the next call always takes the reset
    	// branch, clearing translation and scale and restoring the normal layout instead of
    	// toggling into full screen.
    	translateVideoView(0.6f, 0.6f);
        perform();
    	// Drawing points go into the shared DrawingUtility so the recreated activity can pick them
    	// up; the tool is saved by class name.
    	DrawingUtility.setDrawingPoints(drawingView.getDrawingPoints());
    	if(drawingView.isEnabled())
    		outState.putString("drawingType", drawingView.getCurrDrawingType().getClass().getName());
    }
    
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
    	boolean enabledAnnotateEdtr=savedInstanceState.getBoolean("annotationState");
		int videoPos = savedInstanceState.getInt(CURR_VIDEO_POS);
    	// Read only when annotation was on, before restoreState selects the saved tool.
    	if(enabledAnnotateEdtr)
    		DrawingUtility.currDrawingType=savedInstanceState.getString("drawingType");
    	mediaController.restoreState(videoPos,savedInstanceState.getBoolean(CURR_VIDEO_STATE), enabledAnnotateEdtr);
    }
    
	@Override
    public Object onRetainNonConfigurationInstance() {
		// Handed back through getLastNonConfigurationInstance in the next onCreate.
		Integer[] wh = {videoWidth,videoHeight};
	    return wh;
    }
	
	@Override
	public void onBackPressed() {
		finishActivity(false);
	}
	
	private void finishActivity(boolean toDual){
		Intent data = new Intent();
        if(toDual)
        	data.putExtra(TO_DUAL_REQUEST, TO_DUAL_MODE);
        if(needAddToFavourite)
        	data.putExtra(ADD_TO_FAVOURITE_REQUEST,ADD_TO_FAVOURITE_MODE);
        setResult(RESULT_OK, data);
        
        // The drawing and the static rects are cleared so the next opened video begins with no
        // strokes and recomputes its rects; finishActivity(2) also ends any activity this one
        // started with request code 2.
        drawingView.deleteDrawing();
        DrawingUtility.reset();
        portraitRect=null;
        landscapeRect=null;
        finishActivity(2);
        finish();
	}
	
	private void initVideoViewSize(){
		int scrW=getWindowManager().getDefaultDisplay().getWidth();
		int scrH=getWindowManager().getDefaultDisplay().getHeight();
		// Usable height is the display height minus the status bar. Portrait with a portrait video
		// scales to height, portrait with a landscape video scales to width, and landscape always
		// scales to height. Example: 1080x1920 screen, 60 px bar, 1920x1080 video: scale 1080/1920
		// = 0.5625, display 1080x607, y = (1860-607)/2 = 626, rect (0,626,1080,1233).
		int videoH=scrH-
				ViewUtility.getStatusBarHeight();
		boolean inPortrait=scrW<scrH;
		normalLayoutParam=(LayoutParams)videoView.getLayoutParams();
		normalLayoutParam.height=videoH;
		normalLayoutParam.width=scrW;
		int displayW,displayH,displayX,displayY;
		float videoScale;
		if(inPortrait){
			if(videoWidth<videoHeight){
				videoScale=(float)videoH/videoHeight;
				displayW=(int)(videoWidth*videoScale);
				displayH=(int)(videoHeight*videoScale);
				displayX=(scrW-displayW)/2;
				displayY=(videoH-displayH)/2;
				portraitRect=new Rect(displayX,displayY,displayX+displayW,displayY+displayH);
			}else{
				videoScale=(float)scrW/videoWidth;
				displayW=(int)(videoWidth*videoScale);
				displayH=(int)(videoHeight*videoScale);
				displayX=(scrW-displayW)/2;
				displayY=(videoH-displayH)/2;
				portraitRect=new Rect(displayX,displayY,displayX+displayW,displayY+displayH);
			}
		}else 
		{
			videoScale=(float)videoH/videoHeight;
			displayW=(int)(videoWidth*videoScale);
			displayH=(int)(videoHeight*videoScale);
			displayX=(scrW-displayW)/2;
			displayY=(videoH-displayH)/2;
			landscapeRect=new Rect(displayX,displayY,displayX+displayW,displayY+displayH);
		}
		
		float density = getApplicationContext().getResources().getDisplayMetrics().density;  
		// Stroke width is 5 density-independent pixels.
		drawingView.setStrokeWidth(5 * density);
		// Only the current orientation's rect is computed per call, so both exist only after each
		// orientation has been seen; the drawing points are then mapped from the other
		// orientation's rect to this one.
		if( portraitRect!=null&&landscapeRect!=null){
			if(inPortrait){
				DrawingUtility.changeRect(landscapeRect, portraitRect);
				videoView.width=portraitRect.width();
				videoView.height=portraitRect.height();
			}else{
				DrawingUtility.changeRect(portraitRect, landscapeRect);
				videoView.width=landscapeRect.width();
				videoView.height=landscapeRect.height();
			}
		
		
		} 
		mediaController.setGestureOverlayDoubleTap(this);
		mediaController.setGestureOverlayDoubleTapEnabled(true);
		
		//allocate the capture bitmap off the UI thread
		final SingleVideoActivity activity = this;
		// The capture bitmap is allocated on a worker thread but assigned on the UI thread, so
		// outputBitmap and outputCanvas are only written from the UI thread; currentStillImage
		// allocates its own if they are still null.
		Thread t = new Thread(new Runnable() {
			@Override
			public void run() {
				final Size s2 = CaptureUtility.resultBitmapSize();
				final Bitmap bmp = Bitmap.createBitmap((int)s2.width, (int)s2.height, Bitmap.Config.ARGB_8888);
				final Canvas canvas = new Canvas(bmp);
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						outputBitmap = bmp;
						outputCanvas = canvas;
                    }
				});
            }
		});
		t.start();
	}
	
	//resets a moved/zoomed video, otherwise toggles between normal and full screen layout
	@Override
	public void perform() {
		// Drawing points are stored before any move or scale so DrawingUtility holds the current
		// strokes.
		DrawingUtility.setDrawingPoints(drawingView.getDrawingPoints());
		int scrW=getWindowManager().getDefaultDisplay().getWidth();
		int scrH=getWindowManager().getDefaultDisplay().getHeight();
		ViewGroup.LayoutParams layout=videoView.getLayoutParams();
		Rect normalRect=scrW<scrH?portraitRect:landscapeRect;
		// A translation beyond ±0.05 px or a scale of at least 1.05 means the user moved or
		// zoomed, and resetting takes priority over toggling.
		if(videoView.getTranslationX()>=0.05||videoView.getTranslationY()>=0.05||
				videoView.getTranslationX()<=-0.05||videoView.getTranslationY()<=-0.05||
				videoView.getScaleX()>=1.05||videoView.getScaleY()>=1.05||
				videoView.getScaleX()<=-1.05||videoView.getScaleY()<=-1.05){
			translateVideoView(0, 0);
			scaleVideoView(1, 1);
			videoView.fullScreen=false;
			videoView.setLayoutParams(normalLayoutParam);
			videoView.requestLayout();
			gesture.resetMoveIcon();
		}
		else{
			if(layout==normalLayoutParam){
				videoView.fullScreen=true;
				float finalDisplayW=normalRect.width(),finalDisplayH=normalRect.height();
				float finalVideoW=layout.width,finalVideoH=layout.height;
				// Grows the normal video rect by 5% per step until it covers the screen in both
				// directions. The view size grows by the same factor, so the two keep their ratio.
				// An empty normalRect, from a clip with no video size, is not grown.
				while((finalDisplayW<scrW||finalDisplayH<scrH)&&finalDisplayW>0&&finalDisplayH>0){
					finalDisplayW*=1.05;finalDisplayH*=1.05;
					finalVideoW*=1.05;finalVideoH*=1.05;
				}
				//process compute finalVideoW and finalVideoH
				if(finalDisplayW>scrW&&finalDisplayH>scrH){
					finalDisplayW/=1.05;finalDisplayH/=1.05;
					finalVideoW/=1.05;finalVideoH/=1.05;
				}
				
				// Offsets that centre the enlarged rect; negative when it is wider or taller than
				// the screen.
				int posX=(int)((scrW-finalDisplayW)/2);
				int posY=(int)((scrH-finalDisplayH)/2);
				
	    		float finalScaleX=finalVideoW/layout.width;
	    		float finalScaleY=finalVideoH/layout.height;
	    		scaleVideoView(finalScaleX, finalScaleY);
	    		fullScrLayoutParam.width=(int)finalVideoW;
	    		fullScrLayoutParam.height=(int)finalVideoH;
	    		videoView.setLayoutParams(fullScrLayoutParam);
	    		// Computed only on the first enlargement and kept afterwards.
	    		if(fullRect==null)
	    			fullRect=new Rect(posX,posY,posX+(int)finalDisplayW, posY+(int)finalDisplayH);
			}
			else
			{	
				scaleVideoView(1f, 1f);

				videoView.fullScreen=false;
				videoView.setLayoutParams(normalLayoutParam);
			}
				
    		videoView.requestLayout();
		}
	}

	@Override
	public void pause() {
		MLog.a("single activity pause");
    	mediaController.pause();
	}
	
	@Override
	public void translateVideoView(float x, float y) {
		// The drawing view is moved by the change in translation, not the absolute value; going
		// from 10 to 0.6 moves the strokes by -9.4.
		float distanceX=x-videoView.getTranslationX();
		float distanceY=y-videoView.getTranslationY();
		videoView.setTranslationX(x);
		videoView.setTranslationY(y);
		drawingView.moveDistance(distanceX, distanceY);
	}
	
	@Override
	public void scaleVideoView(float x, float y){
		// The drawing view is scaled by the ratio of new to old scale; going from 2 to 1 scales
		// the strokes by 0.5.
		float scaleX = x/videoView.getScaleX();
		float scaleY = y/videoView.getScaleY();
		videoView.setScaleX(x);
		videoView.setScaleY(y);
		drawingView.scaleAroundCenter(scaleX, scaleY);
	}

	@Override
	public VideoTextureView getVideoView() {
		return videoView;
	}

	@Override
	public Rect getOrientationRect() {
		// May return null while the current orientation's rect has not been computed yet.
		return GeneralViewUtils.isPortrait(this)?portraitRect:landscapeRect;
	}
	
	public void toFavClicked(View view){
		VideoData data=mediaController.getVideo();
		// Reference videos only toggle the description. Other videos move between "My Videos" and
		// "Favourite Videos", passing the current section name when favouriting, and the star
		// image is updated to match.
		if(data.isRefVideo())
			infoTv.showOrHide();
		else{
			FolderSection section=LaunchActivity.getSectionAdapter().getItem(data.folder);
			needAddToFavourite=true;
	        if(data.folder.equals("Favourite Videos")){
	        	FolderActivity.addToFolder(this, "My Videos",null);
	        	LaunchActivity.getSectionAdapter().getItem("My Videos");
	        	favouriteOrInfoBtn.setImageResource(R.drawable.star_white);
	        }
	        else{
	        	FolderActivity.addToFolder(this, "Favourite Videos", section.name);
	        	LaunchActivity.getSectionAdapter().getItem("Favourite Videos");
	        	favouriteOrInfoBtn.setImageResource(R.drawable.star_yellow);
	        }
		}
	}
	
	public void singleDualClicked(View view){
		// The selected video is added to the dual list before finishing with TO_DUAL_REQUEST.
		VideoUtility.addDualVideo(LaunchActivity.getSelectedVideo());
		finishActivity(true);
	}
	
	public void annotateClicked(View view){
		mediaController.annotateClicked();
	}
	
	@Override
	public void timelineClicked(View view){
		// A width of 0 hides the navigator and MATCH_PARENT shows it; the move icon is hidden
		// while the navigator is hidden.
		navLayout.width=navLayout.width==0?LayoutParams.MATCH_PARENT:0;
		
		navigator.requestLayout();
		gesture.setHiddenMoveIcon(navLayout.width==0);
	}
	@Override
	public void createPdfReport() {
		// Playback is paused before the report name dialog is shown.
		mediaController.pause();
		inputReportNameDialog.show();
	}
	
	private double getNewPosition(double center, int current, double scale, double translate){
		// Applies scaling about a pivot and then translation. Example: center 150, current 100,
		// scale 2, translate 10 gives pivot -50, scaled -100, result 60.
		double pivot = (current - center);
		double scaledValue = pivot * scale;
		return scaledValue + center + translate;
	}
	@Override
	public Bitmap currentStillImage() {
		Size resultSize = CaptureUtility.resultBitmapSize();
		// This local drawing view comes from the annotation editor and shadows the field.
		DrawingView drawingView = mediaController.getAnnotatedEditor().getDrawingView();
		Log.i("CaptureDebug", "Result " + resultSize.width + " - " + resultSize.height);
		// Reuses the canvas prepared in initVideoViewSize by clearing it; otherwise allocates one
		// of the capture size.
		if(outputCanvas == null){
			outputBitmap = Bitmap.createBitmap((int)resultSize.width, (int)resultSize.height, Bitmap.Config.ARGB_8888);
			outputCanvas = new Canvas(outputBitmap);
		}else{
			outputCanvas.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		}
        // Scaled width and height of the drawing view, used as the right and bottom of its
        // temporary layout.
        int right = (int)(drawingView.getWidth() * drawingView.getScaleX());
        int bottom = (int)(drawingView.getHeight() * drawingView.getScaleY());
		Log.i("CaptureDebug", "Result " + resultSize.width + " - " + resultSize.height);
		Bitmap bitmap = videoView.getCurrentFrame();
		Log.i("CaptureDebug", "bitmap " + bitmap.getWidth() + " - " + bitmap.getHeight());
		RectF destRect = CaptureUtility.getCaptureVideoDestRect(videoView);
		Log.i("CaptureDebug", "Result " + destRect.width() + " - " + destRect.height());
		// The current frame is stretched into the capture's destination rect; the annotation is
		// drawn over it afterwards.
		outputCanvas.drawBitmap(bitmap, null, destRect, null);

		
		// Lays out the drawing view at its on-screen position after scaling about its pivot and
		// translating, so the strokes line up with the frame.
		int l = (int)getNewPosition((drawingView.getPivotX() + drawingView.getLeft()), drawingView.getLeft(), drawingView.getScaleX(), drawingView.getTranslationX());
		int t = (int)getNewPosition((drawingView.getPivotY() + drawingView.getTop()), drawingView.getTop(), drawingView.getScaleY(), drawingView.getTranslationY());
		drawingView.layout(l, t, right, bottom);
		outputCanvas.save();
		drawingView.draw(outputCanvas);
		outputCanvas.restore();
		return outputBitmap;
	}
	@Override
	public String getTempDir() {
		// The temporary directory is the video directory followed by the video's name.
		return VideoProcessingUtils.getVideoDir() + mediaController.getVideo().getName();
	}
	
}
