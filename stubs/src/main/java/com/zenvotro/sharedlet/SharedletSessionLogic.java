package com.zenvotro.sharedlet;

import com.zenvotro.naming.Context;

/**
 * Stand-in for the platform's session logic type: the host initializes it with its context.
 */
public interface SharedletSessionLogic {
    void init(Context ctx);
}
