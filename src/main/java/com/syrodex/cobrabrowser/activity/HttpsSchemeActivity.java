package com.syrodex.cobrabrowser.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;

import androidx.appcompat.app.AppCompatActivity;

import com.syrodex.cobrabrowser.R;

//https scheme 핸들링 전용 액티비티.
//Scheme으로 진입시 Search에 Scheme경로로 진입해주고 자신은 finish됨.
//SearchActivity가 이미 열려있는 경우에도 마찬가지.

public class HttpsSchemeActivity extends AppCompatActivity {

    /**
     * Hands any incoming link to SearchActivity with "history" set, then closes itself, so this
     * activity never stays on the back stack.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_https_scheme);
        Intent schemeIntent = getIntent();
        Uri data = schemeIntent.getData();

        try {
            if (Intent.ACTION_VIEW.equals(schemeIntent.getAction())) {
                // find() accepts a URL anywhere inside the string, not only when the whole string
                // is a URL.
                if (Patterns.WEB_URL.matcher(data.toString()).find()) {
                    //웹 주소 포맷
                    Intent intent = new Intent(this, SearchActivity.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION); //전환 애니메이션 없이 시작
                    // Together with NEW_TASK this reuses an open SearchActivity, closing anything
                    // above it, instead of stacking a second one.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP); //해당 Activity 위에 액티비티 전부 종료하고 기존 액티비티 전에 있는 액티비티에 포커스
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK); //액티비티가 새로운 태스크에서 만들어짐
                    intent.putExtra("history", true);
                    intent.putExtra("url", data.toString());
                    startActivity(intent);
                } else {
                    //알수 없는 포맷
                    Intent intent = new Intent(this, SearchActivity.class);
                    intent.putExtra("history", true);
                    intent.putExtra("url", data.toString());
                    startActivity(intent);
                }
            } else {
                Intent intent = new Intent(this, SearchActivity.class);
                intent.putExtra("history", true);
                intent.putExtra("url", data.toString());
                startActivity(intent);
            }
            // Reached only after one of the branches above has started SearchActivity.
            finish();
        } catch (Exception e) {
            e.printStackTrace();
            Intent intent = new Intent(this, SearchActivity.class);
            intent.putExtra("history", true);
            startActivity(intent);
            finish();
        }
    }
}
