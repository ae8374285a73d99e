// Stand-in for the engine runner's extension base class (a host program, not rebuilt here): the
// runner forwards its activity lifecycle to these methods, which do nothing unless overridden.
package com.dalveza.lightbikes;

public class RunnerSocial {

    public void onStart() {
    }

    public void onPause() {
    }

    public void onResume() {
    }

    public void onStop() {
    }
}
