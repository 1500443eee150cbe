/*
 * Lists the questions of the case whose position is saved under CCActualPosition in the default
 * preferences, and lets the user answer them one at a time. onCreateView loads that case's JSON
 * and adds one button per entry of indicesPreguntas, each showing a correct, wrong or unanswered
 * icon from the saved result. Tapping a button stores its tag in prActual and calls
 * muestraPregunta, which swaps the list for the question and its text or image options. Tapping an
 * option calls marcarSolucion or marcarSolucionImg, which save "a" or "f" under the key the list
 * reads. volverPreguntas brings the list back and refreshes its icons.
 */
package com.belbebex.casosclinicosmir;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreguntasFragment extends Fragment {

    LinearLayout llPreguntas;
    LinearLayout llBotonesPreguntas;
    LinearLayout llContenidoPregunta;
    private View mView;
    /**
     * obj is the whole case, pr its "Preguntas" object keyed by button tags such as "pr0", and
     * comentarios the comment object of the question on screen, replaced each time muestraPregunta
     * runs.
     */
    JSONObject obj,pr,comentarios;
    /**
     * Count of option views tagged "opc1" to "opcN" that the marking loops look up, so it must
     * match the options actually added.
     */
    int numeroOpciones;
    /**
     * One-based number of the correct option, compared against the digits after "opc" in the
     * tapped option's tag.
     */
    int solucionActual;
    /**
     * -1 means no case is selected; the JSON file number and every saved key use this value plus
     * one.
     */
    int cCActualPosition;
    /**
     * Tag of the question on screen, such as "pr2", used as the last part of the saved result key.
     */
    String prActual;
    SharedPreferences prefs;
    SharedPreferences.Editor editorPrefs;
    Button volverPreguntasB;
    MediaPlayer click;
    MediaPlayer right;
    MediaPlayer wrong;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        editorPrefs = prefs.edit();
        // With the -1 default nothing is loaded and no question buttons are built.
        cCActualPosition = prefs.getInt("CCActualPosition",-1);

        mView = inflater.inflate(R.layout.preguntas_fragment, container, false);

        //Sonidos
        click = MediaPlayer.create(getActivity(), R.raw.back);
        right = MediaPlayer.create(getActivity(), R.raw.right);
        wrong = MediaPlayer.create(getActivity(), R.raw.wrong);

        llPreguntas = (LinearLayout) mView.findViewById(R.id.llPreguntas);
        llBotonesPreguntas = (LinearLayout) mView.findViewById(R.id.llBotonesPreguntas);
        llContenidoPregunta = (LinearLayout) mView.findViewById(R.id.llContenidoPregunta);

        volverPreguntasB = (Button) mView.findViewById(R.id.volverPreguntasB);
        volverPreguntasB.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sound setting is read on each tap, defaulting to "on", so a change takes
                // effect without rebuilding the view.
                if (prefs.getString("sonidoOnOff", "on").equals("on")) {
                    click.start();
                }
                volverPreguntas();
            }
        });


        try {

            if(cCActualPosition != -1) {
                // The file number is the position plus one, so position 0 loads case 1.
                obj = new JSONObject(Utils.loadJSONFromRes(cCActualPosition+1, getActivity().getApplicationContext()));

                JSONArray indicesPr = obj.getJSONArray("indicesPreguntas");
                pr = obj.getJSONObject("Preguntas");

                // Only the length of indicesPreguntas is used: button i opens question key "pr"+i,
                // so the Preguntas keys must run from pr0 upward.
                for (int i=0; i < indicesPr.length(); i++) {

                    LinearLayout.LayoutParams preguntaTitulo = new LinearLayout.LayoutParams(
                            LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    preguntaTitulo.setMargins(0, 0, 0, 22);

                    Button botonPregunta = new Button(getActivity());
                    botonPregunta.setText("Pregunta N " + (i + 1));
                    botonPregunta.setBackgroundResource(R.drawable.boton_redondeado_selector);
                    botonPregunta.setLayoutParams(preguntaTitulo);
                    botonPregunta.setTextColor(Color.BLACK);
                    // The tag is the question's key in pr and is later copied into prActual.
                    botonPregunta.setTag("pr"+i);

                    //Poner colores
                    String colorPregunta = prefs.getString("af_"+(cCActualPosition+1)+"_pr"+i,"");
                    // The saved value under e.g. "af_1_pr0" picks the icon: "a" correct, "f"
                    // wrong, anything else, including the empty default for an unanswered
                    // question, a question mark.
                    if(colorPregunta.equals("a"))
                        botonPregunta.setCompoundDrawablesWithIntrinsicBounds(R.drawable.correcta_l, 0, 0, 0);
                    else
                    if(colorPregunta.equals("f"))
                        botonPregunta.setCompoundDrawablesWithIntrinsicBounds(R.drawable.incorrecta_l, 0, 0, 0);
                    else
                        botonPregunta.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question, 0, 0, 0);

                    botonPregunta.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            if (prefs.getString("sonidoOnOff", "on").equals("on")) {
                                click.start();
                            }
                            // prActual must be set before muestraPregunta, because the option
                            // listeners it creates save the result under this key.
                            prActual = (String) v.getTag();
                            muestraPregunta((String)v.getTag());
                        }
                    });
                    // Buttons are added in index order, so child i of this layout is question
                    // "pr"+i, which volverPreguntas relies on when refreshing icons.
                    llBotonesPreguntas.addView(botonPregunta);
                }
            }
        } catch (JSONException e) {
            // A JSON error ends the loop; buttons already added stay on screen.
            e.printStackTrace();
        }


        return mView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //Libera los sonidos creados en onCreateView
        if (click != null) click.release();
        if (right != null) right.release();
        if (wrong != null) wrong.release();
    }

    /**
     * Builds the question view: clears the content area, adds the statement, then text buttons
     * when tipo is "opciones_texto" and image buttons for any other tipo. It sets solucionActual,
     * numeroOpciones and comentarios, which the option listeners and the marking methods read
     * later.
     */
    public void muestraPregunta(String idPregunta){
        volverPreguntasB.setVisibility(View.VISIBLE);
        llContenidoPregunta.setVisibility(View.VISIBLE);
        llBotonesPreguntas.setVisibility(View.GONE);
        // Clearing drops the previous question's options, result image and comments, so each
        // "opcN" tag is present once.
        llContenidoPregunta.removeAllViews();

        try {
            JSONObject opr = pr.getJSONObject(idPregunta);
            // A missing key throws JSONException, caught at the end, leaving whatever views were
            // already added.
            solucionActual = opr.getInt("solucion");

            LinearLayout.LayoutParams paramsOpcion = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            paramsOpcion.setMargins(0, 10, 0, 10);
            paramsOpcion.gravity = Gravity.LEFT;

            TextView enunciado = new TextView(getActivity());
            enunciado.setText(opr.getString("enunciado"));
            enunciado.setTextColor(Color.BLACK);
            enunciado.setLayoutParams(paramsOpcion);
            llContenidoPregunta.addView(enunciado);

            if (opr.getString("tipo").equals("opciones_texto")) {
                JSONArray opciones = opr.getJSONArray("opciones_texto");
                numeroOpciones = opciones.length();
                comentarios = opr.getJSONObject("comentarios");
                for (int o = 0; o < numeroOpciones; o++) {

                    Button opcion = new Button(getActivity());
                    opcion.setText(opciones.getString(o));
                    opcion.setBackgroundResource(R.drawable.boton_opcion_selector);
                    opcion.setLayoutParams(paramsOpcion);
                    opcion.setGravity(Gravity.LEFT);
                    opcion.setTextColor(Color.BLACK);
                    // Tags are one-based: the first option is "opc1", so the number after the
                    // prefix compares directly with solucion.
                    opcion.setTag("opc"+(o+1));
                    opcion.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Strips the three-letter prefix, e.g. "opc2" gives "2"; if solucion
                            // is 2 the answer counts as correct.
                            String tc = ((String)v.getTag()).substring(3);

                            if (Integer.parseInt(tc) == solucionActual) {
                                if (prefs.getString("sonidoOnOff", "on").equals("on")) {
                                    right.start();
                                }
                                marcarSolucion(Integer.parseInt(tc),true,(Button)v,comentarios);
                            } else {
                                if (prefs.getString("sonidoOnOff", "on").equals("on")) {
                                    wrong.start();
                                }
                                marcarSolucion(Integer.parseInt(tc),false,(Button)v,comentarios);
                            }
                        }
                    });
                    llContenidoPregunta.addView(opcion);
                }
            } else {
                //Si tiene imagenes

                try {
                    JSONArray opcionesImg = opr.getJSONArray("opciones_imagen");
                    numeroOpciones = opcionesImg.length();
                    comentarios = opr.getJSONObject("comentarios");
                    for (int o = 0; o < numeroOpciones; o++) {

                        ImageButton opcionImg = new ImageButton(getActivity());
                        // Each option string is a drawable name resolved in the app package at run
                        // time.
                        opcionImg.setImageResource(getResources().getIdentifier(opcionesImg.getString(o), "drawable", getActivity().getPackageName()));
                        opcionImg.setLayoutParams(paramsOpcion);
                        opcionImg.setScaleType(ImageView.ScaleType.FIT_CENTER);

                        opcionImg.setBackgroundColor(Color.TRANSPARENT);
                        opcionImg.setTag("opc" + (o + 1));
                        opcionImg.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                String tc = ((String) v.getTag()).substring(3);
                                if (Integer.parseInt(tc) == solucionActual) {
                                    if (prefs.getString("sonidoOnOff", "on").equals("on")) {
                                        right.start();
                                    }
                                    marcarSolucionImg(Integer.parseInt(tc), true, (ImageButton) v, comentarios);
                                } else {
                                    if (prefs.getString("sonidoOnOff", "on").equals("on")) {
                                        wrong.start();
                                    }
                                    marcarSolucionImg(Integer.parseInt(tc), false, (ImageButton) v, comentarios);
                                }
                            }
                        });

                        llContenidoPregunta.addView(opcionImg);

                    }
                } catch (OutOfMemoryError e) {
                    //si hay out of memory... solo cuentan las opciones ya añadidas (tras el enunciado)
                        numeroOpciones = llContenidoPregunta.getChildCount() - 1;
                        // The count above is taken before this message is added, so only added
                        // images are counted; e.g. the statement plus two images gives three
                        // children and numeroOpciones 2.
                        TextView error = new TextView(getActivity());
                        error.setTextColor(Color.RED);
                        error.setText("Ups! No hay memoria suficiente para mostrar las imagenes. " + e.getMessage());
                        llContenidoPregunta.addView(error);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Records the answer, leaves only the chosen option visible and disabled, then appends the
     * correct or incorrect image and the comment for that option.
     */
    public void marcarSolucion(int opcionElegida, Boolean solucion, Button opcselected,JSONObject comentarios){
        if (solucion) {
            opcselected.setBackgroundColor(getResources().getColor(R.color.verde));
            // Same key format the question list reads, e.g. "af_1_pr0" for the first question of
            // the case at position 0; a new answer overwrites the old one.
            editorPrefs.putString("af_"+(cCActualPosition+1)+"_"+prActual,"a");

        } else {
            opcselected.setBackgroundColor(Color.RED);
            editorPrefs.putString("af_"+(cCActualPosition+1)+"_"+prActual,"f");
        }
        // commit writes the value before returning, so the icons refreshed by volverPreguntas see
        // it.
        editorPrefs.commit();

        // Looks up each option by its "opcN" tag, relying on numeroOpciones matching the tags
        // muestraPregunta added.
        for(int i=1; i<=numeroOpciones;i++) {

            Button op = (Button) llContenidoPregunta.findViewWithTag("opc"+i);
            // Other options are hidden, and the chosen one is disabled so a second tap cannot
            // answer again and overwrite the saved result.
            if (opcionElegida != i){
                op.setVisibility(View.GONE);
            }
            else
                op.setEnabled(false);
        }

        if (solucion) {
            ImageView resultado = new ImageView(getActivity());
            resultado.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("correcta", "drawable", getActivity().getPackageName())));
            llContenidoPregunta.addView(resultado);
        }else{
            ImageView resultado = new ImageView(getActivity());
            resultado.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("incorrecta","drawable",getActivity().getPackageName())));
            llContenidoPregunta.addView(resultado);
        }

        //Aqui ponemos el comentario.
        try {
            // The comment for option n is under "c"+n, e.g. option 3 reads "c3"; indicesComentario
            // gives the order of its parts, each looked up by key in "comentario".
            JSONObject com = comentarios.getJSONObject("c" + opcionElegida);
            JSONArray indicesCom = com.getJSONArray("indicesComentario");
            JSONObject com_real = com.getJSONObject("comentario");
            for (int j = 0; j < indicesCom.length(); j++) {

                String detector = indicesCom.get(j)+"";
                // Keys starting with "tx" become text and keys starting with "i" become images
                // named by their value; other keys are skipped.
                if (detector.startsWith("tx")) {
                    TextView tvc = new TextView(getActivity().getApplicationContext());
                    tvc.setText(com_real.getString((String) indicesCom.get(j)));
                    tvc.setTextColor(Color.BLACK);
                    llContenidoPregunta.addView(tvc);
                }else
                if(detector.startsWith("i")) {
                    try {
                        ImageView ivc = new ImageView(getActivity());
                        int res = getResources().getIdentifier(com_real.getString(indicesCom.getString(j)), "drawable", getActivity().getPackageName());
                        ivc.setImageDrawable(getResources().getDrawable(res));
                        llContenidoPregunta.addView(ivc);
                    } catch (Exception e){
                        // A failing image is logged and the remaining parts are still shown.
                        Log.e("ERROR AL RECUPERAR IMAGEN", e.getMessage());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same flow as marcarSolucion for image options: saves "a" or "f", keeps only the chosen image
     * visible and disabled, then appends the result image and that option's comment; the chosen
     * image's background is not recolored.
     */
    public void marcarSolucionImg(int opcionElegida, Boolean solucion, ImageButton opcselected,JSONObject comentarios){
        if (solucion) {
            editorPrefs.putString("af_" + (cCActualPosition + 1) + "_" + prActual, "a");
            editorPrefs.commit();
        } else {
            editorPrefs.putString("af_" + (cCActualPosition + 1) + "_" + prActual, "f");
            editorPrefs.commit();
        }

        for(int i=1; i<=numeroOpciones;i++) {

            // The cast matches the ImageButtons added by the image branch of muestraPregunta.
            ImageButton op = (ImageButton) llContenidoPregunta.findViewWithTag("opc"+i);
            if (opcionElegida != i){
                op.setVisibility(View.GONE);
            }
            else
                op.setEnabled(false);
        }

        if (solucion) {
            ImageView resultado = new ImageView(getActivity());
            resultado.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("correcta", "drawable", getActivity().getPackageName())));
            llContenidoPregunta.addView(resultado);
        }else{
            ImageView resultado = new ImageView(getActivity());
            resultado.setImageDrawable(getResources().getDrawable(getResources().getIdentifier("incorrecta","drawable",getActivity().getPackageName())));
            llContenidoPregunta.addView(resultado);
        }

        //Aqui ponemos el comentario.
        try {
            JSONObject com = comentarios.getJSONObject("c" + opcionElegida);
            JSONArray indicesCom = com.getJSONArray("indicesComentario");
            JSONObject com_real = com.getJSONObject("comentario");
            for (int j = 0; j < indicesCom.length(); j++) {

                String detector = indicesCom.get(j)+"";
                if (detector.startsWith("tx")) {
                    TextView tvc = new TextView(getActivity().getApplicationContext());
                    tvc.setText(com_real.getString((String) indicesCom.get(j)));
                    tvc.setTextColor(Color.BLACK);
                    llContenidoPregunta.addView(tvc);
                }else
                if(detector.startsWith("i")) {
                    try {
                        ImageView ivc = new ImageView(getActivity());
                        int res = getResources().getIdentifier(com_real.getString(indicesCom.getString(j)), "drawable", getActivity().getPackageName());
                        ivc.setImageDrawable(getResources().getDrawable(res));
                        llContenidoPregunta.addView(ivc);
                    } catch (Exception e){
                        Log.e("ERROR AL RECUPERAR IMAGEN", e.getMessage());
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Hides the question and back button, shows the list again, and refreshes each button's icon
     * from the saved results.
     */
    public void volverPreguntas() {
        volverPreguntasB.setVisibility(View.GONE);
        llContenidoPregunta.setVisibility(View.GONE);
        llBotonesPreguntas.setVisibility(View.VISIBLE);

        //Actualiza los colores de los botones de volver antes
        for (int i=0;i < llBotonesPreguntas.getChildCount(); i++) {
            // Child index i is used as the question number, which matches "pr"+i because the
            // buttons were added in that order.
            String colorPregunta = prefs.getString("af_" + (cCActualPosition + 1) + "_pr" + i, "");

            Button btpr = (Button) llBotonesPreguntas.getChildAt(i);
            if (colorPregunta.equals("a"))
                btpr.setCompoundDrawablesWithIntrinsicBounds(R.drawable.correcta_l, 0, 0, 0);
            else if (colorPregunta.equals("f"))
                btpr.setCompoundDrawablesWithIntrinsicBounds(R.drawable.incorrecta_l, 0, 0, 0);
            else
                btpr.setCompoundDrawablesWithIntrinsicBounds(R.drawable.question, 0, 0, 0);
        }
    }

}
