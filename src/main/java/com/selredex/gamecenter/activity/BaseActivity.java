package com.selredex.gamecenter.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.selredex.gamecenter.util.PermissionUtil;
import com.zensalio.analytics.common.Setting;

public class BaseActivity extends AppCompatActivity {
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 1 with results is handled, and only its first result is checked; any
        // other request code, or a cancelled request with no results, shows the failure toast.
        if (requestCode == PermissionUtil.REQUEST_EXTERNAL_STORAGE && grantResults.length > 0) {
            if (grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(this, "读写权限被拒绝，无法下载，请开启权限！", Toast.LENGTH_LONG).show();
                // On denial, open this app's system settings page so the user can grant read/write
                // access there; the package name is taken from Setting.context.
                Uri packageURI = Uri.parse("package:" + Setting.context.getPackageName());
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
                startActivity(intent);
            } else {
                Toast.makeText(this, "授权成功！", Toast.LENGTH_LONG).show();
            }
        }
        else {
            Toast.makeText(this, "授权失败", Toast.LENGTH_LONG).show();
        }
    }
}
