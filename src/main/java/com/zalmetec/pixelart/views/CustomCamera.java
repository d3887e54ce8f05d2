/*
 * Drives an orthographic camera over an image with animated pans, flings and zooms. Callers start
 * animations with startFling, clamp, moveToCenter, moveToPosition, moveAndFocus, zoomIn, zoomOut
 * or finishedZoomOut, and act(delta) must run every frame to advance them. The animations share
 * the flags FLING, MOVE, ZOOMIN and ZOOMOUT, their countdowns, and the vectors screenTarget and
 * cameraMoveVector. setBounds, setCenterDistance and setCameraCallback must be called before
 * clamping or animating, since clamp reads cameraCenter and finished animations call the callback.
 * The vertical position is offset by centerDistance in proportion to zoom.
 */
package com.zalmetec.pixelart.views;

import com.badlogic.gdx.graphics.OrthographicCamera;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.zalmetec.pixelart.utils.Params;

public class CustomCamera extends OrthographicCamera {

	/**
	 * onZoomChanged fires on each zoom-in frame, and onZoomFinished fires when a move or zoom-in
	 * ends.
	 */
	public interface CameraCallback {
		void onZoomIn();
		void onZoomChanged(float newZoom);
		void onZoomFinished();
	}

	/**
	 * These flags are independent, so one act call can advance a fling, a move and a zoom
	 * together.
	 */
	private boolean FLING = false;
	private boolean MOVE = false;
	private boolean ZOOMIN = false;
	private boolean ZOOMOUT = false;

	private Vector2 cameraCenter;
	private float imageSize;
	private float gameAreaHeight;

	private float velX;
	private float velY;

	/**
	 * These margins are scaled by zoom inside clamp and the bounds checks.
	 */
	private final int H_MARGIN = 400;
	private final int V_MARGIN = 100;

	private final int VELOCITY_LIMIT = 100;

	private float prevZoom = 1f;
	private float moveDelta = 0;
	private float zoomDelta = 0;
	/**
	 * This holds the move's full duration, so moveTimer - moveDelta is the elapsed time.
	 */
	private float moveTimer = 0;

	private Vector2 screenTarget = new Vector2();
	private Vector2 finishedVector;

	private Vector2 cameraMoveVector = new Vector2();

	private Interpolation interpolation = Interpolation.exp5;

	private float MAX_ZOOM = 0.35f;
	private float MIN_ZOOM;

	private float flingDelta = 0;
	private float flingSmoothDelta = 0;

	/**
	 * Set when clamp is deferred during a fling; act calls clamp once the fling runs out.
	 */
	private boolean RELOCATE_REQUESTED = false;

	/**
	 * Programmatic moves set this so startFling ignores gestures until the move or zoom-in
	 * finishes.
	 */
	public boolean PREVENT_FLING = false;

	private CameraCallback callback;
	private boolean isGameScreen;
	private float imageSizeInScreen;
	private float centerDistance;

	public CustomCamera(float viewportWidth, float viewportHeight) {
		super(viewportWidth, viewportHeight);
	}

	/**
	 * Camera setup for Bound calculation
	 */

	public void setBounds(Vector2 cameraCenter, float imageSize, float gameAreaHeight, boolean isGameScreen) {
		this.isGameScreen = isGameScreen;
		System.out.println("        ::      camera init     ::");
		this.cameraCenter = cameraCenter;
		this.imageSize = imageSize;
		this.gameAreaHeight = gameAreaHeight;
		screenTarget.set(1080/2, Params.SCREEN_HEIGHT/2);
		position.set(screenTarget, 0);
	}

	public void setCenterDistance(float centerDistance) {
		this.centerDistance = centerDistance;
		System.out.println("current centerDistance: " + centerDistance);
	}

	private float newPositionX = 0;
	private float newPositionY = 0;

	/**
	 * clamp for any kind of bound movement
	 */
	public void clamp() {

		if (FLING) {
			RELOCATE_REQUESTED = true;
			return;
		}

		// The X range is half the wider of the image or 1080, narrowed by H_MARGIN*zoom on each
		// side. For example, center 540, imageSize 800 and zoom 1 give [400, 680].
		newPositionX = MathUtils.clamp(position.x,
				cameraCenter.x - Math.max(imageSize, 1080)/2 + (H_MARGIN * zoom),
				(cameraCenter.x + Math.max(imageSize, 1080)/2) - (H_MARGIN * zoom));

		// Both Y limits subtract half the zoomed margin, so the window shifts down instead of
		// shrinking.
		newPositionY = MathUtils.clamp(position.y,
				 (cameraCenter.y - (imageSize)/2) - (zoom * H_MARGIN)/2,
				 (cameraCenter.y + (imageSize)/2) - (zoom * H_MARGIN)/2);

		// A 0.3 s move toward the clamped point starts only when the position is actually out of
		// range.
		if (newPositionX != position.x || newPositionY != position.y) {
			cameraMoveVector.set(position.x, position.y);
			screenTarget.set(newPositionX, newPositionY);
			MOVE = true;
			moveDelta = .3f;
			moveTimer = moveDelta;
		}
	}

	private boolean isOutsideXBounds() {
		return ((position.x < cameraCenter.x - Math.max(imageSize, 1080)/2 + (H_MARGIN * zoom))
				|| (position.x > cameraCenter.x + Math.max(imageSize, 1080)/2 - (H_MARGIN * zoom)));
	}

	private boolean isOutsideYBounds() {
		// This uses a centerDistance-offset range, unlike clamp's Y range.
		return (position.y < cameraCenter.y - centerDistance/2 - (imageSize)/2
				|| position.y > cameraCenter.y - centerDistance/2 + (imageSize)/2);
	}


	public void act(float delta) {

		if (FLING) {
			if (flingDelta > 0) {
				// The speed factor falls linearly from 1 to 0 over the 0.5 s fling. X is
				// subtracted and Y added to follow the drag, and zoom scaling keeps the on-screen
				// speed steady.
				flingSmoothDelta = flingDelta / .5f;
				position.x -= (velX * flingSmoothDelta) * delta * zoom;
				position.y +=  (velY * flingSmoothDelta) * delta * zoom;
				flingDelta -= delta;
			} else {
				velX = 0;
				velY = 0;
				FLING = false;
				if (RELOCATE_REQUESTED) clamp();
			}
		}

		if (MOVE) {
			if (moveDelta >= 0) {
				// cameraMoveVector is overwritten each frame, so each step covers a fraction of
				// the remaining distance, using the elapsed time as alpha.
				cameraMoveVector.interpolate(screenTarget, (moveTimer - moveDelta), Interpolation.exp5Out);
				position.set(cameraMoveVector, 0);
				moveDelta -= delta;
			} else {
				MOVE = false;
				PREVENT_FLING = false;
				moveDelta = 0;
				callback.onZoomFinished();
			}
		}

		if (ZOOMIN) {
			if (zoomDelta > 0) {
				// Zoom eases from preZoomOut toward 0.45 over 0.3 s, with progress (0.3 -
				// zoomDelta)/0.3, and is never allowed below 0.45.
				zoom = Math.max(.45f, (preZoomOut + ((.45f - preZoomOut) * interpolation.apply((.3f - zoomDelta) / 0.3f))));
				prevZoom = zoom;
				callback.onZoomChanged(zoom);

				zoomDelta -= delta;
			} else {
				PREVENT_FLING = false;
				ZOOMIN = false;
				zoomDelta = 0;
				callback.onZoomFinished();
			}
		}

		if (ZOOMOUT) {
			if (zoomDelta > 0) {
				// Zoom-out runs for 1 s, is capped at MIN_ZOOM, and sends no callback.
				zoom = Math.min(MIN_ZOOM, preZoomOut + ((MIN_ZOOM - preZoomOut) * interpolation.apply(1 - zoomDelta)));
				zoomDelta -= delta;
			} else {
				ZOOMOUT = false;
			}
		}
	}

	public void setInitialZoom(float initialZoom) {
		System.out.println("init with this zoom " + initialZoom);
		// Resetting to 1 makes setZoom's vertical offset measure from zoom 1.
		zoom = 1f;
		prevZoom = 1f;

		setZoom(initialZoom);

		if (isGameScreen) {
			imageSizeInScreen = imageSize/zoom;
			MIN_ZOOM = initialZoom;
		} else {
			imageSizeInScreen = imageSize * zoom;
			MIN_ZOOM = 4f;
		}
	}

	public float getZoomPercent() {
		// Maps MAX_ZOOM (0.35) to 1 and MIN_ZOOM to 0. For example, MIN_ZOOM 4 and zoom 2 give
		// about 0.55.
		return 1f - ((zoom - MAX_ZOOM) / (MIN_ZOOM - MAX_ZOOM));
	}

	public void setZoom(float zoom) {
		// Shifts Y by centerDistance*(prevZoom - zoom). For example, centerDistance 200 going from
		// zoom 1 to 0.5 moves the camera up by 100.
		translate(0, ( centerDistance * prevZoom) - (centerDistance * zoom));
		this.zoom = zoom;
		prevZoom = zoom;
	}

	public void moveToCenter() {
		System.out.println("moving to center");
		cameraMoveVector.set(position.x, position.y);
		screenTarget.set(1080/2, Params.SCREEN_HEIGHT/2);
		screenTarget.y += centerDistance - (centerDistance * zoom);

		MOVE = true;

		PREVENT_FLING = true;
		moveDelta = .3f;
		moveTimer = moveDelta;
	}

	public void moveToPosition(Vector2 vector) {
		cameraMoveVector.set(position.x, position.y);
		// This changes the caller's vector in place.
		vector.y -= centerDistance - (centerDistance * zoom);
		screenTarget.set(vector);
		MOVE = true;

		moveDelta = .3f;
		moveTimer = moveDelta;
	}

	public void moveAndFocus(Vector2 vector) {
		PREVENT_FLING = true;
		cameraMoveVector.set(position.x, position.y);
		// The 0.45 factor matches the zoom level that zoomIn targets.
		vector.y -= (centerDistance * .45f);
		screenTarget.set(vector);
		MOVE = true;
		moveDelta = .3f;
		moveTimer = moveDelta;

		// Zooms in only when the camera is zoomed out to 30% or less.
		if (getZoomPercent() <= 0.30f) zoomIn();
	}

	public void zoomIn() {
		preZoomOut = zoom;
		ZOOMIN = true;
		zoomDelta = .3f;
	}

	private float preZoomOut;

	public void zoomOut() {
		preZoomOut = zoom;
		ZOOMOUT = true;
		zoomDelta = 1f;
	}

	private boolean zoomout_move = false;

	/**
	 * Zoom out to the given minimum zoom while moving to the adjusted finished position
	 */
	public void finishedZoomOut(Vector2 finishedVector, float minZoom) {

		PREVENT_FLING = true;

		cameraMoveVector.set(position.x, position.y);

		// The point's distance from mid-screen is scaled by minZoom. For example, a distance of
		// 100 with minZoom 2 lowers y by 100, and then centerDistance is added.
		float distanceFactor = (Params.SCREEN_HEIGHT/2 - finishedVector.y);

		float sFactor = distanceFactor * minZoom;
		finishedVector.y -= (sFactor - distanceFactor);
		finishedVector.y += centerDistance;

		screenTarget.set(finishedVector);
		this.finishedVector = finishedVector;

		preZoomOut = zoom;
		ZOOMOUT = true;
		zoomDelta = 1f;

		screenTarget.set(this.finishedVector);
		MOVE = true;

		// The 0.8 s move finishes before the 1 s zoom-out.
		moveDelta = .8f;
		moveTimer = moveDelta;
		// The new MIN_ZOOM also changes what getZoomPercent and relocate return from now on.
		MIN_ZOOM = minZoom;
		zoomout_move = true;
		System.out.println("target: " + finishedVector.x + ", " + finishedVector.y);
	}

	public void startFling(float velX, float velY) {
		if (PREVENT_FLING) return;

		this.velX = velX;
		this.velY = velY;

		// A fling that starts outside the bounds snaps the camera back instead of flinging.
		if (isOutsideXBounds()) {
			System.out.println("starting fling out of x bounds!");
			clamp();
			return;
		}

		if (isOutsideYBounds()) {
			System.out.println("starting fling out of y bounds!");
			clamp();
			return;
		}

		flingDelta = .5f;
		FLING = true;

		// Cancels any running move so it does not fight the fling, and requests a clamp for when
		// the fling ends.
		breakClamp();
		RELOCATE_REQUESTED = true;
		System.out.println("FLINGING");
	}

	public void breakFling() {
		if (FLING) {
			System.out.println("breaking fling");
			velX = 0;
			velY = 0;

			FLING = false;

			if (isOutsideXBounds() || isOutsideYBounds()) clamp();
		}
	}

	public void breakClamp() {
		MOVE = false;
		moveDelta = 0;
	}

	public void relocate() {

		// Rounds to one decimal place. For example, zoom 3.94 and MIN_ZOOM 4 give 3.9 >= 3.9, so
		// the camera recentres; otherwise it clamps.
		float zoomRelocate = MathUtils.round(zoom * 10f) / 10f;
		float minRelocate = MathUtils.round(MIN_ZOOM * 10f) / 10f;

		System.out.println("comparing " + zoomRelocate + " with " + minRelocate);

		if (zoomRelocate >= minRelocate - 0.1f) {
			System.out.println("re position");
			moveToCenter();
		} else {
			clamp();
		}
	}

	public Vector2 getCurrentPosition() {
		Vector2 vector = new Vector2();
		vector.x = position.x;
		// Adds back the zoom-scaled centerDistance, reversing the offset that the move methods
		// subtract.
		vector.y = position.y + (centerDistance * zoom);

		return vector;
	}

	public void setCameraCallback(CameraCallback callback) {
		this.callback = callback;
	}
}
