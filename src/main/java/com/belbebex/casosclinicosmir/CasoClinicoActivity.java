/*
 * Shows one clinical case in a container that swaps between three sections: symptoms,
 * complementary tests and questions. The case position from the Intent is committed to the default
 * preferences before the layout is inflated and before any section fragment is created.
 * muestraSeccion then picks the fragment from the tapped view's id.
 */
package com.belbebex.casosclinicosmir;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

public class CasoClinicoActivity extends FragmentActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //El caso a mostrar: el que pide el Intent, o el primero
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putInt("CCActualPosition", getIntent().getIntExtra("CCActualPosition", 0)).commit();
        setContentView(R.layout.caso_clinico_activity);
        // Runs only on first creation; after recreation the fragment manager restores whichever
        // section was showing.
        if (savedInstanceState == null) {
            muestraSeccion(findViewById(R.id.sintomasB));
        }
    }

    public void muestraSeccion(View v) {
        Fragment seccion;
        if (v.getId() == R.id.sintomasB)
            seccion = new SintomasFragment();
        else if (v.getId() == R.id.pruebasComplementariasB)
            seccion = new PruebasComplementariasFragment();
        else
            seccion = new PreguntasFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.seccion, seccion).commit();
    }
}
