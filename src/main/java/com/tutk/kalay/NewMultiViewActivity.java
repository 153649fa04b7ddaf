package com.tutk.kalay;

import android.app.Activity;

import com.tutk.kalay.camera.MyCamera;

import java.util.ArrayList;
import java.util.List;

/**
 * The screen of the local cameras that push notifications open; CameraList holds the cameras it
 * shows.
 */
public class NewMultiViewActivity extends Activity {

    public static final List<MyCamera> CameraList = new ArrayList<>();
}
