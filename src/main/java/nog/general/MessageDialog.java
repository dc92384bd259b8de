package nog.general;

import nog.myFood.HelpDialog;

/**
 * Shows the release notes passed under "actions": HelpDialog under the name VersionHelper uses.
 */
public class MessageDialog extends HelpDialog {
}
