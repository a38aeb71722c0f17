package com.zenvetra;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.daldenix.utils.MLog;
import com.daldenix.utils.VideoAndFileUtils;
import com.zenvetra.inapp.IabHelper;
import com.zenvetra.inapp.IabResult;
import com.zenvetra.inapp.Inventory;
import com.zenvetra.inapp.Purchase;
import com.zenvetra.inapp.SkuDetails;
import com.zenvetra.model.DownloadVideoAdapter;
import com.zenvetra.utils.VideoProcessingUtils;
import com.zenvetra.utils.VideoUtility;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Pattern;

public class DownloadMoreVideoActivity extends Activity {
	private static String base64EncodedPublicKey = "";
	public static void setBase64EncodedPublicKey(String base64) {
		base64EncodedPublicKey = base64;
	}
	
	private DownloadVideoAdapter adapter;
	private ArrayList<DownloadMoreItem> list;
	private IabHelper inAppHelper;
	private static final String DOWNLOAD_DIR = "Download";

	public static final boolean IN_RELEASE_MODE = true;

	public static final int INAPP_RC_REQUEST = 10001;
	
	public static final String SKU_GAS = "gas";
	
	public static ArrayList<DownloadMoreItem> downloadMoreItems;

	private ProgressDialog progressDialog;

	private ListView listView;
	private static int[] thumbIds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_download_more_video);
		
		getWindow().setBackgroundDrawable(null);
		
		File p = new File(getDownloadPath());
		p.mkdir();

		listView = (ListView) findViewById(R.id.list);

		list = new ArrayList<DownloadMoreItem>();
		adapter = new DownloadVideoAdapter(this, list);
		
		listView.setAdapter(adapter);
	
		
		MLog.a("download more video");
		
		final Activity activity = this;
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				DownloadMoreItem item = list.get(position); 
				if(item.getPurchased())
					download(item.getLink(), item.getResource());
				else{
					inAppHelper.launchPurchaseFlow(activity, 
							list.get(position).getName(), 200, mPurchaseFinishedListener);
				}
			}
		});
		
		progressDialog = new ProgressDialog(this);
        progressDialog.setTitle("Downloading video");
        progressDialog.setCancelable(false);
	}

	@Override
	protected void onResume() {
		super.onResume();
		
		loadInAppPurchase();
	}
	
	private void loadInAppPurchase(){
		MLog.a("base 64: " + base64EncodedPublicKey);
		inAppHelper = new IabHelper(this, base64EncodedPublicKey);
		MLog.a("load in app purchase");
		
		
		IabHelper.QueryInventoryFinishedListener mGotInventoryListener 
		= new IabHelper.QueryInventoryFinishedListener() {
			public void onQueryInventoryFinished(IabResult result,
					Inventory inventory) {

				if (inAppHelper == null){
					MLog.a("Query inventory was fail");
					return;
				}

				// Is it a failure?
				if (result.isFailure()) {
					MLog.a("Query inventory was fail");
					return;
				}

				MLog.a("Query inventory was successful: " 
						+ result.getMessage());
				MLog.a("all sku details: " + inventory.allSkuDetails().size());
				
				list.clear();
				
				// add item to your download list
				for (DownloadMoreItem item : downloadMoreItems) {
					String nameID = item.getName();

					SkuDetails skuDetails = inventory.getSkuDetails(nameID);
					
					if(skuDetails != null){
						
						// add video to list
						list.add(item);
								
						item.setTitle(skuDetails.getTitle());
						item.setPrice(skuDetails.getPrice());
						item.setDescription(skuDetails.getDescription());
						item.setType(skuDetails.getType());
						
						boolean hasPurchased = inventory.hasPurchase(skuDetails.getSku());
						
						MLog.a("has purchased: " + hasPurchased);
						
						if(hasPurchased)
							item.setPurchased(true);
					}
				}

				adapter.notifyDataSetChanged();
			}
		};
		
		inAppHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
			public void onIabSetupFinished(IabResult result) {
				MLog.a("setup");
				if (result.isSuccess()) {
					if ((inAppHelper == null) || (downloadMoreItems == null)){
						return;
					}

					MLog.a("In app purchase success");
					String detailList[] = new String[downloadMoreItems.size()];

					for (int i = 0; i < downloadMoreItems.size(); i++) {
						detailList[i] = downloadMoreItems.get(i).getName();
					}

					inAppHelper.queryInventoryAsync(true,
							Arrays.asList(detailList), mGotInventoryListener);
					
					
					
				}
			}
		});
	}

	IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
		public void onIabPurchaseFinished(IabResult result, Purchase purchase) {

			if (inAppHelper == null)
				return;

			if (result.isFailure()) {
				// popup error if fail
				Toast.makeText(getBaseContext(),
						"Fail to perform the purchase", Toast.LENGTH_LONG)
						.show();

				return;
			}

			if (!verifyDeveloperPayload(purchase)) {
				return;
			}

			DownloadMoreItem downItem = null;
			
			for(DownloadMoreItem item : downloadMoreItems){
				if(item.getName().equals(purchase.getSku())){
					downItem =  item;
					item.setPurchased(true);
					break;
				}
			}
			
			if(downItem != null){
				download(downItem.getLink(), downItem.getResource());
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (inAppHelper == null) {
			return;
		}

		if (!inAppHelper.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private void download(final String resourceLink, final String resourceName) {
		// progress for download zip
		progressDialog.show();
		
		final Activity activity = this;

		new Thread() {

			@Override
			public void run() {

				// location of downloaded zip file
				String path = getDownloadPath() + "/" + resourceName;
				
				File outputFile = new File(path);

				try {
					URL u = new URL(resourceLink);
					URLConnection conn = u.openConnection();
					int contentLength = conn.getContentLength();

					// download zip file
					DataInputStream stream = new DataInputStream(u.openStream());
					DataOutputStream fos = null;
					try {
						fos = new DataOutputStream(
								new FileOutputStream(outputFile));
						byte[] buffer = new byte[8192];
						int read;
						while ((read = stream.read(buffer)) != -1) {
							fos.write(buffer, 0, read);
						}
						fos.flush();
					} finally {
						try {
							stream.close();
						} finally {
							if (fos != null)
								fos.close();
						}
					}

					String unzipPath = VideoProcessingUtils.getRefVideoDir() + outputFile.getName().split(Pattern.quote(".zip"))[0];
					
					// unzip
					VideoAndFileUtils.unzip(path, unzipPath);
					
					File unzipDir = new File(unzipPath);
					 
					// remove entries whose names start with an underscore
					for(String item: unzipDir.list()){
						if(item.startsWith("_")){
							VideoAndFileUtils.deleteFile(new File(unzipDir, item).getAbsolutePath());
						}
					 }

					// get list of video local video, and add it with selected
					// name
					VideoUtility.insertRefVideosFromZip(unzipPath);

				} catch (final Exception e) {

					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// popup error
							Toast.makeText(getBaseContext(), "Error Downloading File", Toast.LENGTH_LONG)
									.show();
						}
					});

					Log.e("Ardel", "exception: " + e.getLocalizedMessage());
					e.printStackTrace();
				}

				VideoAndFileUtils.deleteFile(path);
				
				activity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						progressDialog.dismiss();
					}
				});
			}

		}.start();
	}

	boolean verifyDeveloperPayload(Purchase p) {
		String payload = p.getDeveloperPayload();
		MLog.a("payload: " + payload);
		/*
		 * TODO: verify that the developer payload of the purchase is correct.
		 * It will be the same one that you sent when initiating the purchase.
		 * 
		 * WARNING: Locally generating a random string when starting a purchase
		 * and verifying it here might seem like a good approach, but this will
		 * fail in the case where the user purchases an item on one device and
		 * then uses your app on a different device, because on the other device
		 * you will not have access to the random string you originally
		 * generated.
		 * 
		 * So a good developer payload has these characteristics:
		 * 
		 * 1. If two different users purchase an item, the payload is different
		 * between them, so that one user's purchase can't be replayed to
		 * another user.
		 * 
		 * 2. The payload must be such that you can verify it even when the app
		 * wasn't the one who initiated the purchase flow (so that items
		 * purchased by the user on one device work on other devices owned by
		 * the user).
		 * 
		 * Using your own server to store and verify developer payloads across
		 * app installations is recommended.
		 */

		return true;
	}

	public void printHashKey() {
        try {
        	PackageInfo info = null;
        	
    		try {
    			info = getPackageManager().getPackageInfo(getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES);
    		} catch (PackageManager.NameNotFoundException e) {
    			e.printStackTrace();
    		}
    		
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                MLog.a("Key: " + Base64.encodeToString(md.digest(), Base64.DEFAULT));
            }
        } catch (Resources.NotFoundException e) {

        } catch (NoSuchAlgorithmException e) {

        }
    }
	
	public String getDownloadPath(){
		return getApplicationContext().getFilesDir().getAbsolutePath() + "/" + DOWNLOAD_DIR;
	}
	
	public static void prepareThumbIds(int[] ids){
		thumbIds = ids;
	}
	
	public static int getThumbId(int position){
		return  (position >= 0 && position < thumbIds.length)? thumbIds[position] : 0;
	}
	
	public static class DownloadMoreItem {
		private String name;
		private String resource;
		private String link;
		
		private String title;
		private String description;
		private String price;
		private String type;
		
		private boolean isPurchased;
		
		public DownloadMoreItem(String name, String resource, String link) {
			this.name = name;
			this.resource = resource;
			this.link = link;
		}

		public void setPurchased(boolean purchased){
			this.isPurchased  = purchased;
		}

		public boolean getPurchased(){
			return isPurchased;
		}
		
		public void setTitle(String title) {
			this.title = title;
		}

		public void setPrice(String price) {
			this.price = price;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setType(String type) {
			this.type = type;
		}
		
		public String getPrice() {
			return price;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public String getName() {
			return name;
		}
		
		public String getType() {
			return type;
		}
		
		public String getResource() {
			return resource;
		}

		public String getLink() {
			return link;
		}
	}
}
