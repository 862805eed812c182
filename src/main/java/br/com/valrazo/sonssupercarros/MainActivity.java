/*
 * Shows a screen of sound buttons built from a fixed list of names, plays the raw audio resource
 * matching each button's index, and lets the user share that sound or set it as ringtone or
 * notification tone. onCreate loads a banner ad, then builds one row per name, where a play button
 * and a share button both carry the row index as their tag. The tag is turned into the resource
 * name "som" plus the index. Playback goes through the single mediaPlayer field, which onDestroy
 * releases, and sharing first copies the resource to a file on external storage and hands that
 * path to the chosen action.
 */
package br.com.valrazo.sonssupercarros;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class MainActivity extends AppCompatActivity {

    /**
     * Size of the name array; each index i from 0 to iTotal - 1 is later looked up as raw resource
     * "som" plus i.
     */
    private int iTotal = 20;
    private MediaPlayer mediaPlayer;
    /**
     * Filled once in onCreate; its order decides which sound each button plays.
     */
    String[] listaBotoes;    
    private AdView adView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // The banner goes into its own container, so it is set up before the button rows are
        // added.
        carregarPublicidade();

        // Largura e altura do botão
        final RelativeLayout.LayoutParams paramsButton = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, 120);
        // Margin do botão
        paramsButton.setMargins(4, 0, 4, 4);

        // Layout principal
        final LinearLayout layoutPrincipal = findViewById(R.id.layoutPrincipal);

        // Carregando os nomes dos botões
        listaBotoes = carregarBotoes();

        // Each row is a RelativeLayout holding a play button and a share button added on top of
        // it.
        for (int i = 0; i < listaBotoes.length; i++) {
            // Criando layout para o botão e o compartilhar
            RelativeLayout layoutRelativo = new RelativeLayout(MainActivity.this);

            // Criando botão
            Button btnNormal = new Button(MainActivity.this);
            // The same LayoutParams object is used by every play button: full width, 120 px high.
            btnNormal.setLayoutParams(paramsButton);
            btnNormal.setBackgroundResource(R.drawable.fundo_botao);
            btnNormal.setGravity(Gravity.CENTER);
            btnNormal.setTextColor(Color.WHITE);
            // The wide side padding keeps the label clear of the share button placed over the
            // row's left edge.
            btnNormal.setPadding(140, 0, 140, 0);
            btnNormal.setText(listaBotoes[i]);
            // The tag holds the index, which both listeners read to find the sound.
            btnNormal.setTag(i);

            btnNormal.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // For a tag of 3 this looks up "som3" among this package's raw resources.
                    final int som = getResources().getIdentifier("som"+v.getTag(), "raw", getPackageName());

                    // Se já existe um áudio parar o anterior
                    if (mediaPlayer != null) {
                        // Parar a música
                        mediaPlayer.stop();
                        // The previous player is stopped and released before a new one is made, so
                        // only one sound plays at a time.
                        mediaPlayer.release();
                        // reset
                        mediaPlayer = null;
                    }

                    // Setar o áudio
                    mediaPlayer = MediaPlayer.create(MainActivity.this, som);
                    // Tocar o áudio
                    mediaPlayer.start();
                }
            });

            // Criando botão
            Button btnCompartilhar = new Button(MainActivity.this);
            // With no layout rules the RelativeLayout puts this button at its top-left corner;
            // being added second, it is drawn over the play button and takes taps there.
            btnCompartilhar.setWidth(80);
            btnCompartilhar.setHeight(112);
            btnCompartilhar.setBackgroundColor(Color.TRANSPARENT);
            btnCompartilhar.setPadding(4, 8, 140, 0);
            btnCompartilhar.setTag(i);
            btnCompartilhar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final int som = getResources().getIdentifier("som"+v.getTag(), "raw", getPackageName());
                    // The name passed on becomes the copied file's name, e.g. "som3" gives
                    // "som3.mp3".
                    compartilharMusica(v, som, "som"+v.getTag());
                }
            });


            // Adicionando
            layoutRelativo.addView(btnNormal);
            layoutRelativo.addView(btnCompartilhar);

            // Adicionando
            layoutPrincipal.addView(layoutRelativo);
        }
    }

    @Override
    protected void onDestroy() {
        // Liberar o áudio que ainda exista
        if (mediaPlayer != null) {
            // Frees the player still held when the screen closes.
            mediaPlayer.release();
            mediaPlayer = null;
        }
        super.onDestroy();
    }

    private void compartilharMusica(View v, int som, String nome) {
        try {

            // requestPermissions is asynchronous; the method carries on without waiting for the
            // user's answer.
            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        0);
            }

            if (ContextCompat.checkSelfPermission(MainActivity.this,
                    Manifest.permission.WRITE_SETTINGS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(MainActivity.this,
                        new String[]{Manifest.permission.WRITE_SETTINGS},
                        0);
            }


            // From API 23, writing system settings is granted only through the system settings
            // screen, opened here with request code 200.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!Settings.System.canWrite(getApplicationContext())) {
                    Intent intent = new Intent(Settings.ACTION_MANAGE_WRITE_SETTINGS,
                            Uri.parse("package:" + getPackageName()));
                    startActivityForResult(intent, 200);
                }
            }

            // The copy is made each time the share button is tapped, overwriting the file from an
            // earlier tap.
            final String filePath = copyFiletoExternalStorage(som, nome+".mp3");

            // The dialog's item indices follow this array: 0 shares, 1 sets the ringtone, 2 sets
            // the notification tone.
            CharSequence[] itens =
                    {"Compartilhar", "Definir como toque", "Definir como notificação"};
            AlertDialog.Builder builder = new AlertDialog.Builder(MainActivity.this);
            builder.setTitle("Compartilhar");
            builder.setItems(itens, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int item) {
                    switch (item) {
                        case 0:
                            compartilhar(filePath);
                            break;
                        case 1:
                            addRingtone(filePath, true);
                            break;
                        // Index 2, the notification choice, lands here.
                        default:
                            addRingtone(filePath, false);
                            break;
                    }
                }
            });
            AlertDialog alerta = builder.create();
            alerta.show();

        } catch (Exception e) {

        }

    }

    /**
     * Registers the copied file in MediaStore as an audio row and makes it the default ringtone or
     * notification tone.
     */
    private void addRingtone(String filePath, boolean isRingtone) {
        File file = new File(filePath);

        ContentValues values = new ContentValues();

        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        values.put(MediaStore.MediaColumns.TITLE, getResources().getString(R.string.app_name));
        values.put(MediaStore.MediaColumns.SIZE, file.length());
        values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
        values.put(MediaStore.Audio.Media.ARTIST, getResources().getString(R.string.app_name));
        // Only one of the two flags is set, depending on the chosen option.
        if (isRingtone) {
            values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        } else {
            values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        }

        Uri ringtoneUri = MediaStore.Audio.Media.getContentUriForPath(file.getAbsolutePath());
        // Removing any row with the same file path first keeps a repeated choice of the same sound
        // from adding a second entry.
        getContentResolver().delete(ringtoneUri, MediaStore.MediaColumns.DATA + "=?", new String[]{file.getAbsolutePath()});
        // The new row's Uri is what RingtoneManager stores as the default.
        Uri uri = getContentResolver().insert(ringtoneUri, values);

        try {
            if (isRingtone) {
                // Setting the default needs the write-settings permission; without it the
                // SecurityException below is caught and the default stays unchanged.
                RingtoneManager.setActualDefaultRingtoneUri(MainActivity.this, RingtoneManager.TYPE_RINGTONE, uri);
            } else {
                RingtoneManager.setActualDefaultRingtoneUri(MainActivity.this, RingtoneManager.TYPE_NOTIFICATION, uri);
            }
        } catch (SecurityException e) {
            // Sem permissão para alterar as configurações do sistema
            e.printStackTrace();
        }
    }

    private void compartilhar(String filePath) {
        try {

            final Intent iCompartilhar = new Intent(Intent.ACTION_SEND);
            iCompartilhar.setType("audio/mp3");
            iCompartilhar.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(filePath)));
            // The chooser lets the user pick which app receives the sound.
            startActivity(Intent.createChooser(iCompartilhar, "Compartilhar"));

        } catch (Exception e) {

        }

    }

    private String copyFiletoExternalStorage(int resourceId, String resourceName) {

        // For nome "som3" the file becomes "<external
        // storage>/br.com.valrazo.sonssupercarros/som3.mp3".
        String pathSdCard = Environment.getExternalStorageDirectory() + "/" + getPackageName() + "/";
        String fullPathAndFile = pathSdCard + resourceName;

        try {
            final File dir = new File(pathSdCard);
            if (!dir.exists()) {
                dir.mkdirs();
            }

            // FileOutputStream truncates an existing file with this name before writing.
            FileOutputStream out = new FileOutputStream(fullPathAndFile);
            InputStream in = getResources().openRawResource(resourceId);
            byte[] buff = new byte[1024];
            int read = 0;
            try {
                // A 2500-byte resource is copied in reads of 1024, 1024 and 452 bytes; the next
                // read returns -1 and the loop ends.
                while ((read = in.read(buff)) > 0) {
                    out.write(buff, 0, read);
                }
            } finally {
                // Both streams are closed even if a read or write fails.
                in.close();
                out.close();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The path is returned even when the copy failed, because exceptions are only printed.
        return fullPathAndFile;
    }

    private void carregarPublicidade() {
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        adView = new AdView(this);
        adView.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        // SMART_BANNER sizes the ad to the screen width.
        adView.setAdSize(AdSize.SMART_BANNER);
        RelativeLayout layout = findViewById(R.id.publicidadeLayout);
        layout.addView(adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        adView.loadAd(adRequest);
    }

    private String[] carregarBotoes() {

        // The array length comes from iTotal, so every index from 0 to 19 must be filled below.
        String[] lista = new String[iTotal];

        lista[0] = "Aston Martin Vanquish";
        lista[1] = "Audi R8";
        lista[2] = "Bugatti Chiron";
        lista[3] = "Bugatti Veyron";
        lista[4] = "Corvette Z06";
        lista[5] = "Corvette ZR1";
        lista[6] = "Ferrari 458 Itália";
        lista[7] = "Ferrari 599 GTO";
        lista[8] = "Ferrari F12";
        lista[9] = "Ferrari F430 Spyder";
        lista[10] = "Ford GT";
        lista[11] = "Formula 1";
        lista[12] = "Koenigsegg one";
        lista[13] = "Lamborghini Aventador";
        lista[14] = "Lamborghini Huracan";
        lista[15] = "Lexus LFA";
        lista[16] = "McLaren 650s";
        lista[17] = "Mustang";
        lista[18] = "Nissan GTR";
        lista[19] = "Pagani Zonda Cinque";

        return lista;
    }
}
