/*
 * Feedback screen. The submit button accepts input only when both the content field and the
 * contact field hold text. It then clears both fields and their hints and shows a success toast;
 * otherwise a toast asks the user to finish the input.
 */
package com.soltelor.bus;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

//意见反馈界面

public class Feedback extends Activity {

    Button btn_submit;
    ImageButton btn_back;
    EditText feedback_context;
    EditText feedback_contact;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.feedback);

        btn_submit = (Button)findViewById(R.id.btn_submit);
        feedback_context=(EditText)findViewById(R.id.feedback_context);
        feedback_contact=(EditText)findViewById(R.id.feedback_contact);

        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check counts characters, so a field holding only spaces still passes as
                // filled.
                if(feedback_contact.getText().length()>0&&feedback_context.getText().length()>0){
                    feedback_context.setText("");
                    feedback_contact.setText("");
                   Toast.makeText(getApplicationContext(),"提交成功",Toast.LENGTH_SHORT).show();
                // The hints are cleared after the text, so the emptied fields show no placeholder
                // afterwards.
                feedback_context.setHint("");
                feedback_contact.setHint("");
                }else{
                    Toast.makeText(getApplicationContext(),"别忘了,还有信息没有输入完成喔",Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


}
