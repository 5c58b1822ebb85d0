// Stand-in for NewPipe's extractor (not served here): the language and country of requests.
package org.schabi.newpipe.extractor.localization

class Localization(val languageCode: String, val countryCode: String?)
