package com.privotra.cricket;

import static org.robolectric.annotation.GraphicsMode.Mode.NATIVE;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.dropbox.client2.DropboxAPI;
import com.zenvetra.sugarsync.server.SugarSyncServer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start command (see README): starts the stand-ins the app talks to, builds MainActivity as
 * the launcher intent would, runs it and writes its screen to target/home.png. Its name keeps it
 * out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        File dropbox = new File("target/dropbox");
        dropbox.mkdirs();
        System.setProperty(DropboxAPI.FOLDER_SETTING, dropbox.getAbsolutePath());
        SugarSyncServer sugarSync = new SugarSyncServer(0, new File("target/sugarsync"), "coach@example.com", "coach");
        System.setProperty("sugarsync.url", sugarSync.url());
        System.out.println("Dropbox folder: " + dropbox.getAbsolutePath());
        System.out.println("SugarSync stand-in: " + sugarSync.url() + " (coach@example.com / coach)");

        View root = AppHost.launch().get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("startapp.out", "target/home.png"));
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("Home screen written to " + out.getAbsolutePath());
        sugarSync.stop();
    }
}
