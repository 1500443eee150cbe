/*
 * Drives CasoClinicoActivity under Robolectric. Every test launches the activity the package
 * declares for MAIN/LAUNCHER, clicks section buttons and reads back the views each section builds
 * for the first case. The helpers share the activity, context and default preferences held in
 * fields, and pulsa idles the main looper so a section switch has finished before any views are
 * read. The question tests check option colours, the result and comment views, the answer saved
 * under keys such as af_1_pr0 ('a' for right, 'f' for wrong), and which of the fragment's click,
 * right and wrong players is playing or has been released.
 */
package com.belbebex.casosclinicosmir;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CasoClinicoActivityTest {

    Context ctx;
    SharedPreferences prefs;
    CasoClinicoActivity activity;

    @Before
    public void setUp() {
        //Robolectric's MediaPlayer only plays sounds it has been told about
        ShadowMediaPlayer.setMediaInfoProvider(dataSource -> new ShadowMediaPlayer.MediaInfo());
        // These are the default preferences of the application context, the same store the
        // activity writes CCActualPosition to.
        ctx = RuntimeEnvironment.getApplication();
        prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
    }

    //Starts the app as Android's launcher does: the activity that answers MAIN/LAUNCHER
    void lanza(Intent intent) throws Exception {
        // The action, category and package are added so that resolveActivity finds the app's entry
        // activity, and any extra already put on the Intent, such as CCActualPosition, is passed
        // on to it.
        intent.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(ctx.getPackageName());
        String nombre = ctx.getPackageManager().resolveActivity(intent, 0).activityInfo.name;
        // setup() runs create, start and resume, so onCreate has already shown the symptoms
        // section; the cast throws ClassCastException if the launcher activity is not
        // CasoClinicoActivity.
        activity = (CasoClinicoActivity) Robolectric.buildActivity(Class.forName(nombre).asSubclass(Activity.class), intent).setup().get();
    }

    void pulsa(int id) {
        activity.findViewById(id).performClick();
        // Idling the main looper runs the fragment transaction that muestraSeccion commits
        // asynchronously, so the new section's views exist before the test reads them.
        shadowOf(Looper.getMainLooper()).idle();
    }

    int color(int id) {
        return ctx.getResources().getColor(id);
    }

    String drawable(Drawable d) {
        // Names a drawable by the resource it was inflated from, such as correcta or s_0_1, so
        // tests compare names instead of pixels.
        return ctx.getResources().getResourceEntryName(shadowOf(d).getCreatedFromResId());
    }

    //Each view of a section: a text with its colour, an image by its drawable's name
    List<String> contenido(int id) {
        ViewGroup ll = (ViewGroup) activity.findViewById(id);
        List<String> l = new ArrayList<>();
        for (int i = 0; i < ll.getChildCount(); i++) {
            View v = ll.getChildAt(i);
            // Any child that is not a TextView is cast to ImageView; a text entry is the int
            // colour, a space and the text, so black text starts with -16777216.
            l.add(v instanceof TextView ? ((TextView) v).getCurrentTextColor() + " " + ((TextView) v).getText()
                    : drawable(((ImageView) v).getDrawable()));
        }
        return l;
    }

    PreguntasFragment abrePreguntas() throws Exception {
        lanza(new Intent());
        pulsa(R.id.preguntasB);
        // Returns the fragment now held in R.id.seccion, whose click, right and wrong players the
        // tests inspect.
        return (PreguntasFragment) activity.getSupportFragmentManager().findFragmentById(R.id.seccion);
    }

    @Test
    public void sintomasShowsTheFirstCaseAtStart() throws Exception {
        lanza(new Intent());
        List<String> c = contenido(R.id.llSintomas);
        // No extra is in the Intent, so the default position 0 was stored.
        assertEquals(0, prefs.getInt("CCActualPosition", -1));
        // The section holds a heading and its black text twice, followed by one image.
        assertEquals(5, c.size());
        assertEquals(color(R.color.azul_grisaceo) + " Anamnesis", c.get(0));
        assertTrue(c.get(1).startsWith(Color.BLACK + " Varón de 58 años"));
        assertEquals(color(R.color.azul) + " Exploración física", c.get(2));
        assertTrue(c.get(3).startsWith(Color.BLACK + " TA 100/60"));
        assertEquals("s_0_1", c.get(4));
    }

    @Test
    public void caseFromTheIntentExtra() throws Exception {
        lanza(new Intent().putExtra("CCActualPosition", -1));
        assertEquals(-1, prefs.getInt("CCActualPosition", 0));
        // A position of -1 is stored as given and leaves the symptoms list empty instead of
        // failing.
        assertEquals(0, contenido(R.id.llSintomas).size());
    }

    @Test
    public void pruebasComplementarias() throws Exception {
        lanza(new Intent());
        pulsa(R.id.pruebasComplementariasB);
        List<String> c = contenido(R.id.llPrComp);
        assertEquals(5, c.size());
        assertEquals(color(R.color.azul_grisaceo) + " Electrocardiograma", c.get(0));
        assertTrue(c.get(1).startsWith(Color.BLACK + " Ritmo sinusal"));
        assertEquals("pc_0_1", c.get(2));
        assertEquals(color(R.color.azul) + " Analítica", c.get(3));
        assertTrue(c.get(4).startsWith(Color.BLACK + " Troponina I"));
    }

    @Test
    public void preguntasListsOneButtonPerQuestionWithItsSavedState() throws Exception {
        // A stored 'f' for pr0 makes its button show incorrecta_l, while pr1, with nothing stored,
        // shows question.
        prefs.edit().putString("af_1_pr0", "f").commit();
        abrePreguntas();
        ViewGroup botones = (ViewGroup) activity.findViewById(R.id.llBotonesPreguntas);
        assertEquals(2, botones.getChildCount());
        assertEquals("Pregunta N 1", ((TextView) botones.getChildAt(0)).getText());
        assertEquals("incorrecta_l", drawable(((TextView) botones.getChildAt(0)).getCompoundDrawables()[0]));
        assertEquals("Pregunta N 2", ((TextView) botones.getChildAt(1)).getText());
        assertEquals("question", drawable(((TextView) botones.getChildAt(1)).getCompoundDrawables()[0]));
        // The question panel stays hidden until a question button is tapped.
        assertEquals(View.GONE, activity.findViewById(R.id.llContenidoPregunta).getVisibility());
    }

    //Opens question pr and taps its option opc
    View responde(String pr, String opc) {
        // Question buttons are found by tag (pr0, pr1) in the list, and options by tag (opc1
        // upward) in the question panel.
        activity.findViewById(R.id.llBotonesPreguntas).findViewWithTag(pr).performClick();
        View opcion = activity.findViewById(R.id.llContenidoPregunta).findViewWithTag(opc);
        opcion.performClick();
        return opcion;
    }

    @Test
    public void rightTextAnswerTurnsGreenAndShowsItsComment() throws Exception {
        PreguntasFragment preguntas = abrePreguntas();
        View opcion = responde("pr0", "opc2");

        ViewGroup contenido = (ViewGroup) activity.findViewById(R.id.llContenidoPregunta);
        // On a right answer, the tapped option turns verde and is disabled, and the three other
        // options are hidden.
        assertEquals(color(R.color.verde), ((ColorDrawable) opcion.getBackground()).getColor());
        assertFalse(opcion.isEnabled());
        for (String otra : Arrays.asList("opc1", "opc3", "opc4"))
            assertEquals(View.GONE, contenido.findViewWithTag(otra).getVisibility());
        List<String> c = contenido(R.id.llContenidoPregunta);
        assertEquals(Color.BLACK + " ¿Cuál es el diagnóstico más probable?", c.get(0));
        // Entries 1 to 4 are the four options, so from index 5 come the result image, the comment
        // text and the comment image.
        assertEquals(Arrays.asList("correcta", Color.BLACK + " Correcto: elevación del ST en la cara inferior con imagen especular y troponina elevada.", "com_pr0"),
                c.subList(5, c.size()));
        // A right answer is stored as 'a' and the right sound starts.
        assertEquals("a", prefs.getString("af_1_pr0", ""));
        assertTrue(preguntas.right.isPlaying());
    }

    @Test
    public void wrongTextAnswerTurnsRed() throws Exception {
        PreguntasFragment preguntas = abrePreguntas();
        View opcion = responde("pr0", "opc1");

        assertEquals(Color.RED, ((ColorDrawable) opcion.getBackground()).getColor());
        List<String> c = contenido(R.id.llContenidoPregunta);
        assertEquals(Arrays.asList("incorrecta", Color.BLACK + " La pericarditis eleva el ST de forma difusa, sin descenso especular.", "com_pr0"),
                c.subList(5, c.size()));
        assertEquals("f", prefs.getString("af_1_pr0", ""));
        assertTrue(preguntas.wrong.isPlaying());
        assertFalse(preguntas.right.isPlaying());
    }

    @Test
    public void rightImageAnswerShowsItsComment() throws Exception {
        PreguntasFragment preguntas = abrePreguntas();
        View opcion = responde("pr1", "opc3");

        ViewGroup contenido = (ViewGroup) activity.findViewById(R.id.llContenidoPregunta);
        // pr1 has three image options, so only opc1 and opc2 are hidden, and the whole panel is
        // the statement, three ECG images, the result, the comment and the comment image.
        assertEquals(View.GONE, contenido.findViewWithTag("opc1").getVisibility());
        assertEquals(View.GONE, contenido.findViewWithTag("opc2").getVisibility());
        assertFalse(opcion.isEnabled());
        assertEquals(Arrays.asList(Color.BLACK + " ¿Qué electrocardiograma corresponde a este paciente?", "ecg_opc1", "ecg_opc2", "ecg_opc3",
                "correcta", Color.BLACK + " Correcto: elevación del ST en II, III y aVF.", "com_pr1"), contenido(R.id.llContenidoPregunta));
        assertEquals("a", prefs.getString("af_1_pr1", ""));
        assertTrue(preguntas.right.isPlaying());
    }

    @Test
    public void backShowsTheListWithTheAnswersGiven() throws Exception {
        PreguntasFragment preguntas = abrePreguntas();
        responde("pr1", "opc1");
        // Index 4 comes after the statement and pr1's three options, so it is the result image.
        assertEquals("incorrecta", contenido(R.id.llContenidoPregunta).get(4));
        assertEquals("f", prefs.getString("af_1_pr1", ""));
        // performClick ignores visibility, so pr0 is answered straight after pr1 without going
        // back first.
        responde("pr0", "opc2");
        pulsa(R.id.volverPreguntasB);

        ViewGroup botones = (ViewGroup) activity.findViewById(R.id.llBotonesPreguntas);
        // Going back plays the click sound, hides the back button and the panel, and redraws each
        // button's icon from the saved answers: pr0 right, pr1 wrong.
        assertTrue(preguntas.click.isPlaying());
        assertEquals(View.GONE, activity.findViewById(R.id.volverPreguntasB).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.llContenidoPregunta).getVisibility());
        assertEquals(View.VISIBLE, botones.getVisibility());
        assertEquals("correcta_l", drawable(((TextView) botones.getChildAt(0)).getCompoundDrawables()[0]));
        assertEquals("incorrecta_l", drawable(((TextView) botones.getChildAt(1)).getCompoundDrawables()[0]));

        //Leaving Preguntas releases its sounds
        pulsa(R.id.sintomasB);
        // ShadowMediaPlayer reports END once a player has been released.
        for (MediaPlayer sonido : Arrays.asList(preguntas.click, preguntas.right, preguntas.wrong))
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(sonido).getState());
    }

    @Test
    public void noSoundWhenSoundIsOff() throws Exception {
        // With sonidoOnOff set to off, no player starts, yet the answer is still saved.
        prefs.edit().putString("sonidoOnOff", "off").commit();
        PreguntasFragment preguntas = abrePreguntas();
        responde("pr0", "opc2");
        assertFalse(preguntas.click.isPlaying());
        assertFalse(preguntas.right.isPlaying());
        assertEquals("a", prefs.getString("af_1_pr0", ""));
    }
}
