package com.lanvera.ads;

// Callbacks for showing the EULA and reporting the opt-in result
public interface EulaListener {
    public void showingEula();
    /**
     * accept carries the user's opt-in choice; false means it was declined.
     */
    public void optinResult(boolean accept);
}
