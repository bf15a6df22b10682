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
        // A form left before the answer came has no screen to show it on.
        if (!fragment.isAdded()) {
            return;
        }
        //Анализ ответа с сервера
        try {
            // Only a true result counts as a success; a false one shows the server-error dialog.
            if (response.getBoolean("result")) {
                /**
                 * Добавление аналитики.
                 * Успешная отправка данных зарегистрировавшегося
                 * пользователя на эвент.
                 *
                 * */
                AnalyticsEvents.sendRegistrationSuccess((CustomApplication) fragment.getActivity().getApplication());
                fragment.showDialog("thanks_dialog",
                        ThanksDialogFragment.newInstance(((FormField) fragment.formFields.get(fragment.emailFieldIndex)).getValue().toString()));
            } else {
                //Вывод сообщения об ошибке
                fragment.showConnectionWarning(true);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // An answer without "result" is a server error too.
            fragment.showConnectionWarning(true);
        }
    }
}
