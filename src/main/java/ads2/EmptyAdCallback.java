/*
 * No-op AdShowCallback that AppOpenManager passes for its foreground open ad, where no caller
 * awaits the outcome.
 */
package ads2;

class EmptyAdCallback implements AppOpenManager.AdShowCallback {
    final AppOpenManager outer;

    EmptyAdCallback(AppOpenManager outer) {
        this.outer = outer;
    }

    @Override
    public void onShown() {
    }

    @Override
    public void onSuccess() {
    }

    @Override
    public void onFail() {
    }
}
