package com.belbebex.casosclinicosmir;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the complementary tests of the selected case from "indicesPrComp", an ordered list of
 * keys into "PrComp". The prefix of each key picks the kind of view.
 */
public class PruebasComplementariasFragment extends Fragment {

    private View mView;
    JSONObject obj;
    SharedPreferences prefs;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        int cCActualPosition = prefs.getInt("CCActualPosition",-1);
        mView = inflater.inflate(R.layout.pruebascomplementarias_fragment, container, false);

        // With no case selected (-1), the layout is returned empty.
        if(cCActualPosition != -1) {
            try {
                obj = new JSONObject(Utils.loadJSONFromRes(cCActualPosition+1,getActivity().getApplicationContext()));
                LinearLayout llps = (LinearLayout) mView.findViewById(R.id.llPrComp);
                LinearLayout.LayoutParams tituloPg = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                tituloPg.setMargins(0, 15, 0, 15);



                JSONArray indicesPrComp = obj.getJSONArray("indicesPrComp");
                JSONObject prcomp = obj.getJSONObject("PrComp");

                for (int i = 0; i < indicesPrComp.length(); i++) {
                    String detector = indicesPrComp.get(i)+"";
                    // "tx" is plain text, "ti" a grey-blue heading, "oti" a blue heading and "i"
                    // an image. Keys with any other prefix add nothing.
                    if (detector.startsWith("tx")) {
                        TextView anomprcomp = new TextView(getActivity());
                        anomprcomp.setText(prcomp.getString((String) indicesPrComp.get(i)));
                        anomprcomp.setTextColor(Color.BLACK);
                        anomprcomp.setLayoutParams(tituloPg);
                        llps.addView(anomprcomp);
                    }else
                    if (detector.startsWith("ti")){
                        TextView titulosec = new TextView(getActivity());
                        titulosec.setText(prcomp.getString((String) indicesPrComp.get(i)));
                        titulosec.setTextSize(22);
                        titulosec.setTypeface(null, Typeface.BOLD);
                        titulosec.setTextColor(getResources().getColor(R.color.azul_grisaceo));
                        titulosec.setLayoutParams(tituloPg);
                        llps.addView(titulosec);
                    }else
                    if (detector.startsWith("oti")){
                        TextView otitulosec = new TextView(getActivity());
                        otitulosec.setText(prcomp.getString((String) indicesPrComp.get(i)));
                        otitulosec.setTextSize(22);
                        otitulosec.setTypeface(null, Typeface.BOLD);
                        otitulosec.setTextColor(getResources().getColor(R.color.azul));
                        otitulosec.setLayoutParams(tituloPg);
                        llps.addView(otitulosec);
                    }else
                    if (detector.startsWith("i")){
                        ImageView imganomprcomp = new ImageView(getActivity());
                        // The rest of the key after "i" must be a decimal number, or parseInt
                        // throws an exception that the JSONException catch does not handle.
                        int ind = Integer.parseInt(detector.substring(1));
                        // Drawable names use the zero-based position while the JSON is loaded with
                        // position+1, so key "i3" of the case at position 2 uses "pc_2_3".
                        int res = getResources().getIdentifier("pc_" + cCActualPosition + "_" + ind, "drawable", getActivity().getPackageName());
                        imganomprcomp.setImageDrawable(getResources().getDrawable(res));
                        llps.addView(imganomprcomp);
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return mView;
    }



}
