/*
 * Asks the package manager for the app's launch intent and has Robolectric build and start the
 * activity it names. It then prints the action bar title and whether publicidadeLayout's first
 * child is an AdView. Last, it prints the label of each row's first-child button in
 * layoutPrincipal.
 */
package br.com.valrazo.sonssupercarros;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AppCompatActivity;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Starts the app under Robolectric, its host here, as a launcher would, and prints what the screen
 * shows. It asserts nothing: the README's start command runs it.
 */
@RunWith(RobolectricTestRunner.class)
public class IniciarApp {

    @Test
    public void iniciar() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher component is known only by its class name, so it is loaded by reflection;
        // asSubclass throws ClassCastException if that class is not an Activity.
        Class<? extends Activity> classe = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        AppCompatActivity activity = (AppCompatActivity) Robolectric.buildActivity(classe, launch).setup().get();

        System.out.println("Título: " + activity.getSupportActionBar().getTitle());
        ViewGroup publicidade = activity.findViewById(R.id.publicidadeLayout);
        System.out.println("Publicidade em publicidadeLayout: " + (publicidade.getChildAt(0) instanceof AdView));
        ViewGroup layoutPrincipal = activity.findViewById(R.id.layoutPrincipal);
        for (int i = 0; i < layoutPrincipal.getChildCount(); i++) {
            // Each row of layoutPrincipal is taken to be a ViewGroup whose first child is a
            // Button, and a row of any other shape fails the cast.
            Button botao = (Button) ((ViewGroup) layoutPrincipal.getChildAt(i)).getChildAt(0);
            System.out.println(i + ": " + botao.getText());
        }
    }
}
