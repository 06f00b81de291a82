// Stand-in for the Bmob SDK's SMS service: "sends" a random 6-digit code by writing it to the log
// (tag BmobSMS) and to the store's "_SMS" table; verification compares with the latest code sent
// to that phone and uses it up. A wrong code fails with BmobException 207.
package cn.bmob.v3;

import android.util.Log;

import cn.bmob.v3.exception.BmobException;
import cn.bmob.v3.listener.QueryListener;
import cn.bmob.v3.listener.UpdateListener;

public class BmobSMS {
    public static void requestSMSCode(final String phone, final String template, QueryListener<Integer> listener) {
        BmobCloud.answer(new BmobCloud.Job<Integer>() {
            @Override
            public Integer run() throws Exception {
                if (phone == null || !phone.matches("\\d{11}")) throw new BmobException(301, "invalid mobilePhoneNumber.");
                String code = String.format("%06d", BmobCloud.RANDOM.nextInt(1000000));
                BmobCloud.putSmsCode(phone, code);
                Log.i("BmobSMS", "SMS code for " + phone + " (" + template + "): " + code);
                return BmobCloud.RANDOM.nextInt(Integer.MAX_VALUE);
            }
        }, listener::done);
    }

    public static void verifySmsCode(final String phone, final String code, final UpdateListener listener) {
        BmobCloud.answer(new BmobCloud.Job<String>() {
            @Override
            public String run() throws Exception {
                return BmobCloud.useSmsCode(phone, code);
            }
        }, (result, e) -> listener.done(e));
    }
}
