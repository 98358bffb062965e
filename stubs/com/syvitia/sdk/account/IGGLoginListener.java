// Stand-in for the game SDK's login listener.
package com.syvitia.sdk.account;

import com.syvitia.sdk.error.IGGException;

public interface IGGLoginListener {

    void onLoginFinished(IGGException exception, IGGSession session);
}
