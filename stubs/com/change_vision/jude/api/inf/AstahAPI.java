// Stand-in for the Astah API: the entry point, giving a ProjectAccessor that reads the XML model file.
package com.change_vision.jude.api.inf;

import com.change_vision.jude.api.inf.project.ProjectAccessor;

public class AstahAPI {
    public static AstahAPI getAstahAPI() {
        return new AstahAPI();
    }

    public ProjectAccessor getProjectAccessor() {
        return new ProjectAccessor();
    }
}
