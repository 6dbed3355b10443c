package ru.evdadex.ui.activities;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;

import ru.evdadex.PopupsHelper;
import ru.evdadex.R;
import ru.evdadex.events.CancelOrderEvent;
import ru.evdadex.events.EventBus;
import ru.evdadex.models.Order;
import ru.evdadex.ui.fragments.SingleOrderFragment;
import ru.evdadex.ui.popups.TwoButtonPopup;

public class SingleOrderActivity extends BaseInnerActivity {
    public static final String INTENT_ORDER = "order";
    public static final String INTENT_TYPE = "type";

    public static final int REQUEST_ACTION_PERFORMED = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_base_inner;
    }

    @Override
    protected Fragment getFragment() {
        return new SingleOrderFragment();
    }

    @Override
    protected void onInitToolbar(Toolbar toolbar) {
        // Both extras are read unchecked. A missing order fails at getId below, while a missing
        // type just gives no menu.
        final Order order = (Order) getIntent().getSerializableExtra(INTENT_ORDER);
        final Type type = (Type) getIntent().getSerializableExtra(INTENT_TYPE);

        toolbar.setTitle(getString(R.string.single_order_title, order.getId()));

        // Only admins get a menu. Status 0 gets accept/decline, status 5 gets none, and any other
        // status gets the active-order menu.
        if (type == Type.ADMIN) {
            if (order.getStatus() == 0) {
                toolbar.inflateMenu(R.menu.order_accept_decline);
            }
            else if (order.getStatus() != 5) {
                toolbar.inflateMenu(R.menu.order_active);
            }
        }

        toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Defaults to handled, so only unknown ids fall through to false.
                boolean handled = true;

                switch (menuItem.getItemId()) {
                    case R.id.accept:
                        startActivity(AdminAcceptOrderActivity.class, order);
                        break;
                    case R.id.decline:
                        startActivity(AdminDeclineOrderActivity.class, order);
                        break;
                    case R.id.cancel:
                        askForOrderCancellation();
                    break;
                    default:
                        handled = false;
                        break;
                }

                return handled;
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // When the accept or decline screen reports RESULT_OK, pass the result up to the caller
        // and close.
        if (requestCode == REQUEST_ACTION_PERFORMED && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    private void askForOrderCancellation () {
        // Cancellation only posts CancelOrderEvent after "yes". "No" has no listener.
        PopupsHelper.showTwoButtonPopup(this, R.string.cancel_confirm, R.string.yes, new TwoButtonPopup.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog) {
                dialog.dismiss();
                EventBus.getInstance().post(new CancelOrderEvent());
            }
        }, R.string.no, null);
    }

    /**
     * Always uses REQUEST_ACTION_PERFORMED so onActivityResult can react to the child screen's
     * result.
     */
    private void startActivity(@NonNull Class<? extends Activity> cls, @NonNull Order order) {
        Intent intent = new Intent(getApplicationContext(), cls);
        intent.putExtra(INTENT_ORDER, order);
        startActivityForResult(intent, REQUEST_ACTION_PERFORMED);
    }

    public enum Type {
        ADMIN,
        ADV
    }
}
