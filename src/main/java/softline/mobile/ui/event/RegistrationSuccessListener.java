package softline.mobile.ui.event;

import android.app.ProgressDialog;

import com.android.volley.Response;

import org.json.JSONObject;

import softline.mobile.AnalyticsEvents;
import softline.mobile.CustomApplication;

class RegistrationSuccessListener implements Response.Listener<JSONObject> {

    final EventRegistrationFragment fragment;
    final ProgressDialog progressDialog;

    RegistrationSuccessListener(EventRegistrationFragment fragment, ProgressDialog progressDialog) {
        this.fragment = fragment;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onResponse(JSONObject response) {
        // Dismissed first so the progress dialog closes on every path.
        progressDialog.dismiss();
        //Анализ ответа с сервера
        try {
            /**
             * Добавление аналитики.
             * Успешная отправка данных зарегистрировавшегося
             * пользователя на эвент.
             *
             * */
            AnalyticsEvents.sendRegistrationSuccess((CustomApplication) fragment.getActivity().getApplication());
            // Analytics is sent before this check, so a false result is counted too. A false
            // result shows the server-error dialog.
            if (response.getBoolean("result")) {
                fragment.showDialog("thanks_dialog",
                        ThanksDialogFragment.newInstance(((FormField) fragment.formFields.get(fragment.emailFieldIndex)).getValue().toString()));
            } else {
                //Вывод сообщения об ошибке
                fragment.showConnectionWarning(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure here, including a missing "result", is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }
}
