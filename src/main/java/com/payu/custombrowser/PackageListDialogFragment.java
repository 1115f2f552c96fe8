package com.payu.custombrowser;

import android.support.v4.media.p_2;
import fa.b;

import java.lang.reflect.Method;

public class PackageListDialogFragment {

    /**
     * Verify vpa
     *
     * @param vpa the value passed on to the reflected verifyVpa method
     */
    public void verifyVpa(String vpa) {
        p_2 bankIntent = new p_2(3);
        // Any failure, including a missing verifyVpa method, is only logged; the caller gets no
        // signal.
        try {
            b.v("Class Name: " + p_2.class.getCanonicalName() + "verifyVpa called with Hash" + vpa);
            da.b customBrowserData = da.b.SINGLETON;
            if (customBrowserData.getPayuCustomBrowserCallback() != null)
                bankIntent.a = customBrowserData.getPayuCustomBrowserCallback();
            // c() runs only while b_2 is null; the method lookup below calls getClass() on b_2.
            if (bankIntent.b_2 == null)
                bankIntent.c();
            // verifyVpa is looked up by name on the loaded target object
            Method method = bankIntent.b_2.getClass().getMethod("verifyVpa", String.class);
            // The method is stored in g before invoking, so g is set even if the call throws.
            bankIntent.g = method;
            method.invoke(bankIntent.b_2, vpa);
        } catch (Exception exception) {
            b.v("Class Name: " + p_2.class.getCanonicalName() + "Exception make payment " + exception.getMessage());
            b.v("Class Name: " + p_2.class.getCanonicalName() + "Cause make payment " + exception.getCause());
            exception.printStackTrace();
        }
    }

}
