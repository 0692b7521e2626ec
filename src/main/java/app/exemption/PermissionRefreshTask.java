/*
 * Runnable that refreshes a permission step's status with the fade animation when run. The kind
 * value is stored, but every case, 0 or any other, calls updateStatus(true) on the held fragment.
 */
package app.exemption;

public final class PermissionRefreshTask implements Runnable {
    public final int kind;
    public final PermissionStepFragment fragment;

    @Override // java.lang.Runnable
    public final void run() {
        switch (this.kind) {
            case 0:
                PermissionStepFragment permissionStepFragment = this.fragment;
                permissionStepFragment.updateStatus(true);
                break;
            default:
                PermissionStepFragment permissionStepFragment2 = this.fragment;
                permissionStepFragment2.updateStatus(true);
                break;
        }
    }

    public PermissionRefreshTask(PermissionStepFragment permissionStepFragment, int i) {
        this.kind = i;
        this.fragment = permissionStepFragment;
    }
}
