/*
 * Drives MainActivity under Robolectric, with abrir building a fresh activity for each test after
 * the media player and media provider fakes are in place. Each row of layoutPrincipal is a
 * ViewGroup whose child 0 plays a sound, and row 5's child 1 opens the share dialog. The helpers
 * chain: escolher calls compartilhar, clicks a list item and then takes the next started activity.
 * The tests share copia, the path where the activity is expected to copy som5.
 */
package br.com.valrazo.sonssupercarros;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Process;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v7.app.AlertDialog;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** Stands in for the system's media provider, which the host lacks: it notes what it is asked. */
    public static class Media extends ContentProvider {
        /**
         * Each delete and insert appends one entry in call order, so confereLinha can check that
         * the old row goes before the new one.
         */
        final List<String> pedidos = new ArrayList<>();
        ContentValues linha;
        Uri inserida;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public int delete(Uri uri, String selection, String[] selectionArgs) {
            pedidos.add("delete " + selection + " " + Arrays.toString(selectionArgs));
            return 0;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            pedidos.add("insert");
            linha = values;
            // Returns the given Uri with id 7 appended and keeps it, so a test can match it
            // against the default ringtone Uri the activity stores.
            return inserida = ContentUris.withAppendedId(uri, 7);
        }

        @Override
        public String getType(Uri uri) {
            return "audio/mp3";
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private MainActivity activity;
    private LinearLayout layoutPrincipal;
    private Media media;
    /**
     * Path under external storage where the activity should put its copy of som5; its length also
     * gives the SIZE that confereLinha expects.
     */
    private final File copia = new File(Environment.getExternalStorageDirectory(),
            "br.com.valrazo.sonssupercarros/som5.mp3");

    @Before
    public void abrir() {
        // Gives every data source a 400 ms duration and no preparation delay, so the shadow player
        // can handle whatever sound the activity loads.
        ShadowMediaPlayer.setMediaInfoProvider(som -> new ShadowMediaPlayer.MediaInfo(400, 0));
        // Registers Media under the authority media, which MediaStore Uris use, so the activity's
        // MediaStore writes reach this recorder.
        media = Robolectric.setupContentProvider(Media.class, "media");
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        layoutPrincipal = activity.findViewById(R.id.layoutPrincipal);
    }

    private Button botao(int linha) {
        return (Button) ((ViewGroup) layoutPrincipal.getChildAt(linha)).getChildAt(0);
    }

    private AlertDialog compartilhar() {
        ((ViewGroup) layoutPrincipal.getChildAt(5)).getChildAt(1).performClick();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private Intent escolher(int item) {
        // Position and id are both item and no row view is passed; the index follows the menu
        // order, where 2 is the notification entry.
        compartilhar().getListView().performItemClick(null, item, item);
        // Takes the oldest started activity not yet taken, so anything started earlier in the same
        // test would be returned first.
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void abreComPublicidadeEOsVinteCarros() {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        assertEquals("Sons Super Carros", activity.getSupportActionBar().getTitle());
        AdView adView = (AdView) ((ViewGroup) activity.findViewById(R.id.publicidadeLayout)).getChildAt(0);
        assertEquals("ca-app-pub-0000000000000000/0000000000", adView.getAdUnitId());
        assertSame(AdSize.SMART_BANNER, adView.getAdSize());
        // The AdView stub reports loading only after loadAd, so this shows that the activity
        // requested an ad.
        assertTrue(adView.isLoading());
        assertTrue(layoutPrincipal.getParent() instanceof ScrollView);
        assertEquals(20, layoutPrincipal.getChildCount());
        assertEquals("Aston Martin Vanquish", botao(0).getText());
        assertEquals("Pagani Zonda Cinque", botao(19).getText());
        assertEquals(Color.WHITE, botao(19).getCurrentTextColor());
    }

    @Test
    public void tocaOSomDaLinhaEParaOAnterior() {
        List<MediaPlayer> players = new ArrayList<>();
        // Collects players in creation order, so index 0 is the player for row 3 and index 1 the
        // one for row 7.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        botao(3).performClick();
        botao(7).performClick();
        assertEquals(R.raw.som3, shadowOf(players.get(0)).getSourceResId());
        // END is the shadow's state after release, so the first player was released when the
        // second row was clicked, not just paused.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(players.get(0)).getState());
        assertEquals(R.raw.som7, shadowOf(players.get(1)).getSourceResId());
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(players.get(1)).getState());
    }

    @Test
    public void compartilharPedePermissoesCopiaOSomEAbreOMenu() throws Exception {
        // Marks this app's write-settings op as errored, so the activity should find it may not
        // change system settings.
        shadowOf(activity.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS,
                Process.myUid(), activity.getPackageName(), AppOpsManager.MODE_ERRORED);
        copia.getParentFile().mkdirs();
        // Fills the copy with 4000 zero bytes first, so the comparison below proves the file was
        // overwritten with som5 and not left in place.
        Files.write(copia.toPath(), new byte[4000]);
        AlertDialog dialog = compartilhar();

        byte[] som5 = activity.getResources().openRawResource(R.raw.som5).readAllBytes();
        assertArrayEquals(som5, Files.readAllBytes(copia.toPath()));
        assertEquals("Compartilhar", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText());
        assertEquals("Definir como notificação", dialog.getListView().getAdapter().getItem(2));
        // Started activities come out in start order: the settings screen for this package first,
        // then the storage permission request.
        Intent configuracoes = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_WRITE_SETTINGS, configuracoes.getAction());
        assertEquals("package:br.com.valrazo.sonssupercarros", configuracoes.getDataString());
        Intent permissao = shadowOf(activity).getNextStartedActivity();
        assertArrayEquals(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                permissao.getStringArrayExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES"));
        // getLastRequestedPermission keeps only the latest request, which must name WRITE_SETTINGS
        // alone.
        assertArrayEquals(new String[]{Manifest.permission.WRITE_SETTINGS},
                shadowOf(activity).getLastRequestedPermission().requestedPermissions);
    }

    @Test
    public void compartilharEnviaOArquivoCopiado() {
        Intent chooser = escolher(0);
        assertEquals("Compartilhar", chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, envio.getAction());
        assertEquals("audio/mp3", envio.getType());
        assertEquals(Uri.fromFile(copia), envio.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private void confereLinha(int item, String coluna, int tipo) {
        escolher(item);
        ContentValues esperada = new ContentValues();
        esperada.put(MediaStore.MediaColumns.DATA, copia.getPath());
        esperada.put(MediaStore.MediaColumns.TITLE, "Sons Super Carros");
        esperada.put(MediaStore.MediaColumns.SIZE, copia.length());
        esperada.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        esperada.put(MediaStore.Audio.Media.ARTIST, "Sons Super Carros");
        esperada.put(coluna, true);
        // The list must be exactly one delete of the rows whose _data equals the copy's path,
        // followed by one insert; any other recorded call or another order fails.
        assertEquals(Arrays.asList("delete _data=? [" + copia.getPath() + "]", "insert"), media.pedidos);
        // ContentValues equality compares the boxed values too, so SIZE must be a long like
        // copia.length() and the flag a Boolean true.
        assertEquals(esperada, media.linha);
        // The default Uri for this type must be the inserted one ending in 7, read back from the
        // setting the activity wrote.
        assertEquals(media.inserida, RingtoneManager.getActualDefaultRingtoneUri(activity, tipo));
    }

    @Test
    public void definirComoToque() {
        confereLinha(1, MediaStore.Audio.Media.IS_RINGTONE, RingtoneManager.TYPE_RINGTONE);
    }

    @Test
    public void definirComoNotificacao() {
        confereLinha(2, MediaStore.Audio.Media.IS_NOTIFICATION, RingtoneManager.TYPE_NOTIFICATION);
    }

    @Test
    public void comPermissoesNaoPedeNadaMasAbreOMenu() {
        shadowOf(activity.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_SETTINGS);
        assertTrue(compartilhar().isShowing());
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void semPastaACopiaFalhaMasOMenuAbre() throws Exception {
        copia.getParentFile().getParentFile().mkdirs();
        // Creates an empty file where the copy's folder should be, so the folder can't be made and
        // the copy fails.
        new FileOutputStream(copia.getParentFile()).close();
        Intent chooser = escolher(0);
        Intent envio = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Uri.fromFile(copia), envio.getParcelableExtra(Intent.EXTRA_STREAM));
    }
}
