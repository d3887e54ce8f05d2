/*
 * Android entry activity that wires platform services into the game. onCreate configures the
 * GameAnalytics SDK, sets up the Firebase instances, builds each manager, signs in anonymously
 * when no Firebase user is cached, and then hands all managers to PixelArtGame through initialize.
 * Activity results are first forwarded to the game services, billing and Facebook handlers. They
 * are then matched by request code to finish gallery picks, Google sign-in and camera captures.
 * Permission results go to PermissionsManager, and lifecycle callbacks are passed on to the game
 * services, tracker and billing managers.
 */
package com.zalmetec.pixelart;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore.MediaColumns;
import android.util.Log;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.crashlytics.android.Crashlytics;
import com.facebook.CallbackManager;
import com.gameanalytics.sdk.GAProgressionStatus;
import com.gameanalytics.sdk.GameAnalytics;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreSettings;
import com.google.firebase.functions.FirebaseFunctions;
import com.google.firebase.storage.FirebaseStorage;
import com.zalmetec.pixelart.manager.AdsManager;
import com.zalmetec.pixelart.manager.AndroidGalleryManager;
import com.zalmetec.pixelart.manager.AuthenticationManager;
import com.zalmetec.pixelart.manager.CrashManager;
import com.zalmetec.pixelart.manager.FirebaseTrackerManager;
import com.zalmetec.pixelart.manager.FirestoreManager;
import com.zalmetec.pixelart.manager.GooglePlayGameServicesManager;
import com.zalmetec.pixelart.manager.IntentManager;
import com.zalmetec.pixelart.manager.PermissionsManager;
import com.zalmetec.pixelart.manager.RemoteConfigManager;
import com.zalmetec.pixelart.manager.StorageManager;
import com.zalmetec.pixelart.manager.VibrationManager;
import com.zalmetec.pixelart.manager.iap.GooglePlayIAPManager;

import java.io.File;

public class AndroidLauncher extends AndroidApplication {
	AndroidGalleryManager galleryManager;
	PermissionsManager permissionsManager;
	FirebaseFirestore database;
	FirebaseAuth auth;
	AuthenticationManager authManager;
	FirebaseStorage storage;
	/**
	 * Path of the image last picked through request code 3, as returned by getPath; it stays null
	 * until such a pick arrives.
	 */
	String userImagePath = null;
	GooglePlayGameServicesManager gameServicesManager;
	GooglePlayIAPManager iapManager = null;
	/**
	 * Created at field initialization, so it already exists when onCreate passes it to both
	 * AuthenticationManager and IntentManager; onActivityResult forwards every result to it.
	 */
	CallbackManager facebookCallbackManager = CallbackManager.Factory.create();;
	FirebaseAuth.AuthStateListener authListener;
	FirebaseFunctions functions;
	IntentManager intentManager;
	CrashManager crashManager;
	FirebaseTrackerManager trackerManager;

	@Override
	protected void onCreate (Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		// Every GameAnalytics configure call runs before initializeWithGameKey, because the SDK
		// applies dimensions, build and resource lists when it initializes.
		GameAnalytics.setEnabledInfoLog(true);

		GameAnalytics.setEnabledVerboseLog(true);

		GameAnalytics.configureAvailableCustomDimensions01("imagenid", "likedornot", "valor");

		GameAnalytics.configureBuild("2.0.1");

		GameAnalytics.configureAvailableResourceCurrencies("POWER", "LIKED", "FOLLOW", "COINS");

		//Configures the event item types you want to track via the SDK.
		//We recommend that you use item types as the top level domain of your resource events
		GameAnalytics.configureAvailableResourceItemTypes("TOOL_SPRAY",  "TOOL_BOMB","TOOL_BUCKET", "TOOL_BRUSH", "TOOL_ROLLER", "like", "dislike", "new_follower", "new_unfollower", "100", "600", "1300", "3500", "7500");


		//Initialization
		GameAnalytics.initializeWithGameKey(
				this,
				"YOUR_GAME_KEY",
				"YOUR_SECRET_KEY"
		);

		// Sent right after initialization, so a Start progression event fires on every onCreate,
		// including when the activity is re-created.
		GameAnalytics.addProgressionEventWithProgressionStatus(
				GAProgressionStatus.Start,
				"one",
				"two",
				"three"
		);

		permissionsManager = new PermissionsManager(this);
		galleryManager = new AndroidGalleryManager(this);
		database = FirebaseFirestore.getInstance();

		storage = FirebaseStorage.getInstance();
		auth = FirebaseAuth.getInstance();
		functions = FirebaseFunctions.getInstance();

		// Firestore settings must be applied before the instance is used for anything else, which
		// is why this happens before FirestoreManager receives the database.
		FirebaseFirestoreSettings firestoreSettings = new FirebaseFirestoreSettings.Builder().setPersistenceEnabled(true).build();
		database.setFirestoreSettings(firestoreSettings);

		FirebaseApp.getInstance().getOptions().getProjectId();
		FirestoreManager firestoreManager = new FirestoreManager(database);
		StorageManager storageManager = new StorageManager(storage);

		AdsManager adsManager = new AdsManager(this);

		iapManager = new GooglePlayIAPManager(this);

		authManager = new AuthenticationManager(auth, this, facebookCallbackManager);
		intentManager = new IntentManager(this, facebookCallbackManager);

		gameServicesManager = new GooglePlayGameServicesManager(this);
		trackerManager = new FirebaseTrackerManager(this);
		iapManager.setFunctionsManager(functions);

		VibrationManager vibrationManager = new VibrationManager(this);

 		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
		RemoteConfigManager remoteConfigManager = new RemoteConfigManager();

// [START check_current_user]
		FirebaseUser currentUser = auth.getCurrentUser();
		// Only a missing user triggers anonymousLogin; an existing anonymous or full account is
		// kept as it is.
		if (currentUser == null){
			System.out.println("not logged in");
			authManager.anonymousLogin();
		}
		else {
			if (currentUser.isAnonymous()) {
				System.out.println("anonymous logged user");
			} else {
				System.out.println("user logged in");
			}
		}
// [END check_current_user]

		crashManager = new CrashManager();
		// initialize runs last so that every manager handed to PixelArtGame is already built;
		// config keeps the libGDX defaults.
		initialize(new PixelArtGame(galleryManager, firestoreManager, storageManager, authManager, intentManager, gameServicesManager, iapManager, adsManager, permissionsManager, remoteConfigManager, trackerManager, vibrationManager), config);
	}
	/**
	 * Game services, billing and Facebook see every result whatever its request code; this
	 * activity's own request codes are handled afterwards, and the superclass call comes last.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		if(gameServicesManager != null){
			gameServicesManager.onActivityResult(requestCode, resultCode, data);
		}

		if (iapManager != null) {
			iapManager.onActivityResult(requestCode, resultCode, data);
		}

		facebookCallbackManager.onActivityResult(requestCode, resultCode, data);

		// To handle when an image is selected from the browser
		if (resultCode == RESULT_OK && requestCode == 3) {
			// Request code 3 with RESULT_OK is a picked image. Any exception here is logged to
			// Crashlytics and reported to the gallery manager as null, including a null path from
			// getPath or a name with no dot (lastIndexOf gives -1, so substring throws).
			try {
					Uri fileUri = data.getData();
					String filemanagerstring = fileUri.getPath();
					String selectedImagePath = getPath(fileUri);

					if(selectedImagePath != null) System.out.println(selectedImagePath); else  System.out.println("selectedImagePath is null");
					if(filemanagerstring != null) System.out.println(filemanagerstring); else System.out.println("filemanagerstring is null");

					if(selectedImagePath != null){
						System.out.println("selectedImagePath is the right one for you!");
					}
					else{
						System.out.println("filemanagerstring is the right one for you!");
					}

					// User had pick an image.
					Uri selectedImageUri;
					selectedImageUri = data.getData();

					if(selectedImageUri != null){
						// Link to the image
						userImagePath = getPath(selectedImageUri);
						// The extension keeps its dot, so photo.Jpeg gives .Jpeg, which uppercases
						// to .JPEG and is accepted; anything other than JPG, JPEG or PNG reports
						// null.
						String fileExtension = userImagePath.substring(userImagePath.lastIndexOf("."));
						System.out.println("FILE EXTENSION " + fileExtension);
						if (fileExtension.toUpperCase().equals(".JPG") || fileExtension.toUpperCase().equals(".JPEG") || fileExtension.toUpperCase().equals(".PNG")){
							galleryManager.setImageResult(userImagePath);
						}
						else{
							galleryManager.setImageResult(null);
						}
					}
					else{
						galleryManager.setImageResult(null);
					}

			} catch (Exception e) {
				Crashlytics.logException(e);
				galleryManager.setImageResult(null);
			}
		}

		//Google Auth Result
		if (requestCode == 5){
			// The Task returned from this call is always completed, no need to attach
			// a listener.
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			// Request code 5 is handled whatever the result code; a failed sign-in throws
			// ApiException, and firebaseAuthWithGoogle is still called, with null, so the auth
			// manager hears of the failure.
			try {
				// Google Sign In was successful, authenticate with Firebase
				GoogleSignInAccount account = task.getResult(ApiException.class);
				Log.w("LOGIN", "Google sign in completed, welcome " + account.getDisplayName());
				authManager.firebaseAuthWithGoogle(account);

			} catch (ApiException e) {
				// Google Sign In failed, update UI appropriately
				Log.w("LOGIN", "Google sign in failed - " + e.getStatusCode());
				Crashlytics.logException(e);
				authManager.firebaseAuthWithGoogle(null);
			}
		}
		else if (resultCode == RESULT_OK && requestCode == 50){
			//			Create a File reference for future access
			if(intentManager.pictureFilePath != null) {
				// Request code 50 with RESULT_OK reads the photo from the path IntentManager
				// stored; if no file exists there, IntentManager gets no result.
				File file = new File(intentManager.pictureFilePath);

				if (file.exists()){
					intentManager.setImageResult(getPath(Uri.fromFile(file)));
				} else {
					System.out.println("IMG NOT EXISTS");
				}
			}
		}


		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Resolves a URI to a file system path. File URIs return their path directly; any other URI is
	 * queried for the MediaColumns.DATA column of its first row, and a null cursor gives null. The
	 * URI must have a scheme, since getScheme is dereferenced.
	 */
	private String getPath(Uri uri) {
		if( uri.getScheme().equalsIgnoreCase("file") ) {
			return uri.getPath();
		}

		String[] projection = { MediaColumns.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if( cursor == null ) return null;
		int column_index = cursor.getColumnIndexOrThrow(MediaColumns.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Only request code 623 with at least one result notifies the manager, using the first entry,
	 * and other codes with results are ignored; an empty result array notifies false whatever the
	 * code.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if (grantResults.length > 0) {
			switch (requestCode){
				case 623:
					System.out.println("notyfing back permission (" + grantResults[0]);
					permissionsManager.notifyPermission(grantResults[0] == PackageManager.PERMISSION_GRANTED ? true : false);
					break;
			}
		}
		else{
			permissionsManager.notifyPermission(false);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

	}
	@Override
	public void onStop() {
		super.onStop();
		if (authListener != null) {
			auth.removeAuthStateListener(authListener);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		if(gameServicesManager != null){
			gameServicesManager.onResume();
		}
	}
	@Override
	public void onPause() {
		super.onPause();

		if(gameServicesManager != null){
			gameServicesManager.onPause();
		}

		// Each pause is recorded as a screen view named background.
		if(trackerManager != null)
			trackerManager.sendScreenView("background");


	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if(gameServicesManager != null){
			gameServicesManager.onDestroy();
		}

		if (iapManager != null) {
			iapManager.destroy();
		}
	}
}
