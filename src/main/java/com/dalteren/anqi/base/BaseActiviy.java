/*
 * Base screen for the app's activities. onCreate inflates the subclass's view and injects
 * annotated fields, then wires a shared title bar and two optional buttons to onClick. Those
 * buttons call the subclass's calculation() or reset(), and the back view closes the screen.
 */
package com.dalteren.anqi.base;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.dalteren.anqi.R;

import java.util.Iterator;
import java.util.Map;

/**
 * 
 * <p>Title: BaseActiviy.java</p> 
 * <p>Description: 基础Activity</p>
 */
public abstract class BaseActiviy extends FragmentActivity implements View.OnClickListener{
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getContentView());
        // Runs after setContentView so the xUtils injector can find the views for fields marked
        // with @ViewInject in subclasses.
        ViewUtils.inject(this);
        // If the layout lacks one of these ids, findViewById gives null and the next call on it
        // throws. The catch prints the error, so wiring stops there but the screen still opens.
        try {
            btn_back = (TextView)findViewById(R.id.btn_back);
            title_name = (TextView)findViewById(R.id.title_name);
            
            btn_back.setOnClickListener(this);
            title_name.setText(getTitleName());
            
            btn_calculation = (Button)findViewById(R.id.btn_calculation);
            btn_reset = (Button)findViewById(R.id.btn_reset);
            
            btn_calculation.setOnClickListener(this);
            btn_reset.setOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    protected abstract View getContentView();
    protected abstract String getTitleName();
    protected abstract void calculation();
    protected abstract void reset();

    protected TextView btn_back;
    protected TextView title_name;
    protected Button btn_calculation;
    protected Button btn_reset;

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_back){
            finish();
        }
        switch (v.getId()) {
            case R.id.btn_calculation:
                calculation();
                break;
            case R.id.btn_reset:
                reset();
                break;
        }
    }
    
    protected String buildUrlParams(Map<String,Object> map){
    	// A leading ? is followed by key=value& for each entry, so {a=1, b=2} gives "?a=1&b=2&" in
    	// the map's iteration order. An empty map gives "?", and a null value throws.
    	StringBuffer params = new StringBuffer("?");
		Iterator<Map.Entry<String, Object>> it = map.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, Object> entry = it.next();
			String key = entry.getKey();
			Object value = entry.getValue();
			params.append(key + "=" + value.toString() + "&");
		}
    	return params.toString();
    }
}
