package com.yy.im.hiido;

import com.yy.appbase.core.DefaultController;
import com.yy.framework.core.Environment;

/**
 * The IM module's statistics controller. ImModuleLoader registers it with no message or
 * notification id, so nothing routes to it and it is never built.
 */
public class ImHiidoReportController extends DefaultController {

    /**
     * The class adds nothing of its own; all behaviour comes from DefaultController.
     */
    public ImHiidoReportController(Environment env) {
        super(env);
    }
}
