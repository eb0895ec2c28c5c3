#!/bin/bash
# Makes src/main/assets/Config.zip and SecurityProfile.zip from the XML in src/main/assets-src.
# Both archives must be password-protected (the parsers refuse plain ones); the passwords are the
# ones the parsers open them with (SdeCmnLogParser, SdeCmnSecurityProfileParser).
set -euo pipefail
cd "$(dirname "$0")/../src/main/assets-src"
rm -f ../assets/Config.zip ../assets/SecurityProfile.zip
zip -q -X -P CONFIG_ZIP_PASSWORD ../assets/Config.zip Config.xml
zip -q -X -P ZIP_PASSWORD_PLACEHOLDER ../assets/SecurityProfile.zip SecurityProfile.xml
