/*
 * Supplies the license wording for bundled code as three LicenseText subclasses, each answering
 * getText and getFallbackText. GoogleLicenseText and SunLicenseText carry their wording as string
 * constants written into the source, so they need no Context. ApacheLicense instead holds four
 * strings. Its Context constructor reads them from string resources when the instance is built, or
 * a caller hands them in directly. Its getText returns the short-description string and its
 * getFallbackText the description string. Every field is final and set in a constructor, so once
 * an instance is built it returns the same values on each call.
 */
package de.seltarel.android.apps.argussearch.ui.license;

import android.content.Context;

import de.seltarel.android.apps.argussearch.production.R;

/**
 * Serves only as a namespace and declares no fields or methods of its own. The nested classes are
 * static, so package code creates them without an outer instance, for example new
 * LicenseTexts.GoogleLicenseText() or LicenseTexts.ApacheLicense.create(context).
 */
final class LicenseTexts {
	/**
	 * Holds no fields, so every instance behaves the same and the text depends on no Context or
	 * resource. The whole wording lives in the two method bodies below, so changing any section of
	 * the notice means editing both literals.
	 */
	static final class GoogleLicenseText extends LicenseText {
		/**
		 * Package-private, so LicensesFragment can list it.
		 */
		GoogleLicenseText() {
			// Explicitly calls LicenseText's no-argument constructor, which Java would insert
			// anyway. LicenseText must keep a no-argument constructor visible from this package,
			// or this line stops compiling.
			super();
		}

		/**
		 * Needs no setup and has no failure path. The result depends on no state, Context or
		 * resources, so repeated calls are cheap and give equal results.
		 */
		@Override
		public String getText() {
			// Every operand is a string literal, so the whole + chain is a constant expression,
			// which Java interns. Each call therefore returns the same String instance rather than
			// building a new one. How the literals are split into pieces does not affect the
			// result; only the embedded \n characters decide where lines break. For example,
			// "...modification, are" + "\npermitted..." puts a break before "permitted". Sections
			// are divided by a line of dashes followed by a "License for" heading naming the
			// covered path. A new section follows the same separator-then-heading pattern.
			return "License for everything not in third_party and not otherwise marked:\n" + "\n" + "Copyright 2014 Google, Inc. All rights reserved.\n" + "\n"
					+ "Redistribution and use in source and binary forms, with or without modification, are" + "\npermitted provided that the following conditions are met:" + "\n"
					+ "\n" + "   1. Redistributions of source code must retain the above copyright notice, this list of" + "\n         conditions and the following disclaimer."
					+ "\n" + "\n"
					+ "   2. Redistributions in binary form must reproduce the above copyright notice, this list"
					+ "\n         of conditions and the following disclaimer in the documentation and/or other materials" + "\n         provided with the distribution."
					+ "\n" + "\n"
					+ "THIS SOFTWARE IS PROVIDED BY GOOGLE, INC. ``AS IS'' AND ANY EXPRESS OR IMPLIED" + "\nWARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE IMPLIED WARRANTIES OF MERCHANTABILITY AND"
					+ "\nFITNESS FOR A PARTICULAR PURPOSE ARE DISCLAIMED. IN NO EVENT SHALL GOOGLE, INC. OR" + "\nCONTRIBUTORS BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL, EXEMPLARY, OR"
					+ "\nCONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT LIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS OR"
					+ "\nSERVICES; LOSS OF USE, DATA, OR PROFITS; OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND ON"
					+ "\nANY THEORY OF LIABILITY, WHETHER IN CONTRACT, STRICT LIABILITY, OR TORT (INCLUDING"
					+ "\nNEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT OF THE USE OF THIS SOFTWARE, EVEN IF" + "\nADVISED OF THE POSSIBILITY OF SUCH DAMAGE." + "\n"
					+ "\n"
					+ "The views and conclusions contained in the software and documentation are those of the"
					+ "\nauthors and should not be interpreted as representing official policies, either expressed"
					+ "\nor implied, of Google, Inc."
					+ "\n---------------------------------------------------------------------------------------------"
					+ "\nLicense for third_party/disklrucache:" + "\n" + "\nCopyright 2012 Jake Wharton" + "\nCopyright 2011 The Android Open Source Project" + "\n"
					+ "\nLicensed under the Apache License, Version 2.0 (the \"License\");" + "\nyou may not use this file except in compliance with the License."
					+ "\nYou may obtain a copy of the License at" + "\n" + "\n   http://www.apache.org/licenses/LICENSE-2.0" + "\n"
					+ "\nUnless required by applicable law or agreed to in writing, software" + "\ndistributed under the License is distributed on an \"AS IS\" BASIS,"
					+ "\nWITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied." + "\nSee the License for the specific language governing permissions and"
					+ "\nlimitations under the License." + "\n---------------------------------------------------------------------------------------------"
					+ "\nLicense for third_party/gif_decoder:" + "\n" + "\nCopyright (c) 2013 Xcellent Creations, Inc." + "\n"
					+ "\nPermission is hereby granted, free of charge, to any person obtaining" + "\na copy of this software and associated documentation files (the"
					+ "\n\"Software\"), to deal in the Software without restriction, including" + "\nwithout limitation the rights to use, copy, modify, merge, publish,"
					+ "\ndistribute, sublicense, and/or sell copies of the Software, and to" + "\npermit persons to whom the Software is furnished to do so, subject to"
					+ "\nthe following conditions:" + "\n" + "\nThe above copyright notice and this permission notice shall be" + "\nincluded in all copies or substantial portions of the Software."
					+ "\n" + "\nTHE SOFTWARE IS PROVIDED \"AS IS\", WITHOUT WARRANTY OF ANY KIND," + "\nEXPRESS OR IMPLIED, INCLUDING BUT NOT LIMITED TO THE WARRANTIES OF"
					+ "\nMERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE AND" + "\nNONINFRINGEMENT. IN NO EVENT SHALL THE AUTHORS OR COPYRIGHT HOLDERS BE"
					+ "\nLIABLE FOR ANY CLAIM, DAMAGES OR OTHER LIABILITY, WHETHER IN AN ACTION" + "\nOF CONTRACT, TORT OR OTHERWISE, ARISING FROM, OUT OF OR IN CONNECTION" + "\nWITH THE SOFTWARE OR THE USE OR OTHER DEALINGS IN THE SOFTWARE."
					+ "\n---------------------------------------------------------------------------------------------"
					+ "\nLicense for third_party/gif_encoder/AnimatedGifEncoder.java and" + "\nthird_party/gif_encoder/LZWEncoder.java:" + "\n"
					+ "\nNo copyright asserted on the source code of this class. May be used for any" + "\npurpose, however, refer to the Unisys LZW patent for restrictions on use of"
					+ "\nthe associated LZWEncoder class. Please forward any corrections to" + "\nkweiner@fmsware.com." + "\n"
					+ "\n-----------------------------------------------------------------------------"
					+ "\nLicense for third_party/gif_encoder/NeuQuant.java" + "\n" + "\nCopyright (c) 1994 Anthony Dekker" + "\n"
					+ "\nNEUQUANT Neural-Net quantization algorithm by Anthony Dekker, 1994. See"
					+ "\n\"Kohonen neural networks for optimal colour quantization\" in \"Network:" + "\nComputation in Neural Systems\" Vol. 5 (1994) pp 351-367. for a discussion of"
					+ "\nthe algorithm." + "\n" + "\nAny party obtaining a copy of these files from the author, directly or"
					+ "\nindirectly, is granted, free of charge, a full and unrestricted irrevocable,"
					+ "\nworld-wide, paid up, royalty-free, nonexclusive right and license to deal in"
					+ "\nthis software and documentation files (the \"Software\"), including without"
					+ "\nlimitation the rights to use, copy, modify, merge, publish, distribute,"
					+ "\nsublicense, and/or sell copies of the Software, and to permit persons who"
					+ "\nreceive copies from any such party to do so, with the only requirement being"
					+ "\nthat this copyright notice remain intact.";
		}

		/**
		 * Keeps its own full copy of the wording rather than calling getText. Any edit made there
		 * has to be repeated here character for character, including where each \n falls, or the
		 * two methods start returning different text.
		 */
		@Override
		public String getFallbackText() {
			// Also a constant expression, so this returns one interned String and builds nothing
			// per call. Indentation inside the text is literal spaces, such as those before "1."
			// and before "conditions". It is reproduced exactly wherever the returned string is
			// shown without reflowing.
			return "License for everything not in third_party and not otherwise marked:\n" + "\n" + "Copyright 2014 Google, Inc. All rights reserved.\n" + "\n"
					+ "Redistribution and use in source and binary forms, with or without modification, are" + "\npermitted provided that the following conditions are met:" + "\n"
					+ "\n" + "   1. Redistributions of source code must retain the above copyright notice, this list of" + "\n         conditions and the following disclaimer."
					+ "\n" + "\n"
					+ "   2. Redistributions in binary form must reproduce the above copyright notice, this list"
					+ "\n         of conditions and the following disclaimer in the documentation and/or other materials" + "\n         provided with the distribution."
					+ "\n" + "\n"
					+ "THIS SOFTWARE IS PROVIDED BY GOOGLE, INC. ``AS IS'' AND ANY EXPRESS OR IMPLIED" + "\nWARRANTIES, INCLUDING, BUT NOT LIMITED TO, THE IMPLIED WARRANTIES OF MERCHANTABILITY AND"
					+ "\nFITNESS FOR A PARTICULAR PURPOSE ARE DISCLAIMED. IN NO EVENT SHALL GOOGLE, INC. OR" + "\nCONTRIBUTORS BE LIABLE FOR ANY DIRECT, INDIRECT, INCIDENTAL, SPECIAL, EXEMPLARY, OR"
					+ "\nCONSEQUENTIAL DAMAGES (INCLUDING, BUT NOT LIMITED TO, PROCUREMENT OF SUBSTITUTE GOODS OR"
					+ "\nSERVICES; LOSS OF USE, DATA, OR PROFITS; OR BUSINESS INTERRUPTION) HOWEVER CAUSED AND ON"
					+ "\nANY THEORY OF LIABILITY, WHETHER IN CONTRACT, STRICT LIABILITY, OR TORT (INCLUDING"
					+ "\nNEGLIGENCE OR OTHERWISE) ARISING IN ANY WAY OUT OF THE USE OF THIS SOFTWARE, EVEN IF" + "\nADVISED OF THE POSSIBILITY OF SUCH DAMAGE." + "\n"
					+ "\n"
					+ "The views and conclusions contained in the software and documentation are those of the"
					+ "\nauthors and should not be interpreted as representing official policies, either expressed"
					+ "\nor implied, of Google, Inc."
					+ "\n---------------------------------------------------------------------------------------------"
					+ "\nLicense for third_party/disklrucache:" + "\n" + "\nCopyright 2012 Jake Wharton" + "\nCopyright 2011 The Android Open Source Project" + "\n"
					+ "\nLicensed under the Apache License, Version 2.0 (the \"License\");" + "\nyou may not use this file except in compliance with the License."
					+ "\nYou may obtain a copy of the License at" + "\n" + "\n   http://www.apache.org/licenses/LICENSE-2.0" + "\n"
					+ "\nUnless required by applicable law or agreed to in writing, software" + "\ndistributed under the License is distributed on an \"AS IS\" BASIS,"
					+ "\nWITHOUT WARRANTIES OR CONDITIONS OF ANY KIND, either express or implied." + "\nSee the License for the specific language governing permissions and"
					+ "\nlimitations under the License." + "\n---------------------------------------------------------------------------------------------"
					+ "\nLicense for third_party/gif_decoder:" + "\n" + "\nCopyright (c) 2013 Xcellent Creations, Inc." + "\n"
					+ "\nPermission is hereby granted, free of charge, to any person obtaining" + "\na copy of this software and associated documentation files (the"
					+ "\n\"Software\"), to deal in the Software without restriction, including" + "\nwithout limitation the rights to use, copy, modify, merge, publish,"
					+ "\ndistribute, sublicense, and/or sell copies of the Software, and to" + "\npermit persons to whom the Software is furnished to do so, subject to"
					+ "\nthe following conditions:" + "\n" + "\nThe above copyright notice and this permission notice shall be" + "\nincluded in all copies or substantial portions of the Software."
					+ "\n" + "\nTHE SOFTWARE IS PROVIDED \"AS IS\", WITHOUT WARRANTY OF ANY KIND," + "\nEXPRESS OR IMPLIED, INCLUDING BUT NOT LIMITED TO THE WARRANTIES OF"
					+ "\nMERCHANTABILITY, FITNESS FOR A PARTICULAR PURPOSE AND" + "\nNONINFRINGEMENT. IN NO EVENT SHALL THE AUTHORS OR COPYRIGHT HOLDERS BE"
					+ "\nLIABLE FOR ANY CLAIM, DAMAGES OR OTHER LIABILITY, WHETHER IN AN ACTION" + "\nOF CONTRACT, TORT OR OTHERWISE, ARISING FROM, OUT OF OR IN CONNECTION" + "\nWITH THE SOFTWARE OR THE USE OR OTHER DEALINGS IN THE SOFTWARE."
					+ "\n---------------------------------------------------------------------------------------------"
					+ "\nLicense for third_party/gif_encoder/AnimatedGifEncoder.java and" + "\nthird_party/gif_encoder/LZWEncoder.java:" + "\n"
					+ "\nNo copyright asserted on the source code of this class. May be used for any" + "\npurpose, however, refer to the Unisys LZW patent for restrictions on use of"
					+ "\nthe associated LZWEncoder class. Please forward any corrections to" + "\nkweiner@fmsware.com." + "\n"
					+ "\n-----------------------------------------------------------------------------"
					+ "\nLicense for third_party/gif_encoder/NeuQuant.java" + "\n" + "\nCopyright (c) 1994 Anthony Dekker" + "\n"
					+ "\nNEUQUANT Neural-Net quantization algorithm by Anthony Dekker, 1994. See"
					+ "\n\"Kohonen neural networks for optimal colour quantization\" in \"Network:" + "\nComputation in Neural Systems\" Vol. 5 (1994) pp 351-367. for a discussion of"
					+ "\nthe algorithm." + "\n" + "\nAny party obtaining a copy of these files from the author, directly or"
					+ "\nindirectly, is granted, free of charge, a full and unrestricted irrevocable,"
					+ "\nworld-wide, paid up, royalty-free, nonexclusive right and license to deal in"
					+ "\nthis software and documentation files (the \"Software\"), including without"
					+ "\nlimitation the rights to use, copy, modify, merge, publish, distribute,"
					+ "\nsublicense, and/or sell copies of the Software, and to permit persons who"
					+ "\nreceive copies from any such party to do so, with the only requirement being" + "\nthat this copyright notice remain intact.";
		}
	}

	/**
	 * Wraps license wording kept outside this source file: four strings taken either from string
	 * resources or straight from the caller. Unlike the two classes with literal texts, what
	 * getText and getFallbackText return here depends on how the instance was built. On the
	 * resource path it also depends on the Context's configuration at that moment.
	 */
	static final class ApacheLicense extends LicenseText {
		/**
		 * The four fields are final and each is assigned exactly once by whichever constructor
		 * ran. Neither constructor checks for null or empty values, so whatever it receives is
		 * stored as is.
		 */
		private final String name;
		/**
		 * Returned unchanged by getText.
		 */
		private final String shortDescription;
		/**
		 * Returned unchanged by getFallbackText.
		 */
		private final String description;
		private final String website;

		/**
		 * Resolves every id immediately through context.getString. An unknown id therefore throws
		 * Resources.NotFoundException here, at construction, not later when the text is requested.
		 * The strings are copied into fields now, so a later configuration change such as a new
		 * locale does not update an existing instance. A fresh instance must be built to pick up
		 * the new language.
		 */
		ApacheLicense(final Context context, final int nameRes, final int shortDescriptionRes, final int descriptionRes, final int websiteRes) {
			// The four lookups are independent, so their order does not matter. All four ids must
			// resolve, because an exception from any one propagates out of the constructor and no
			// instance is produced.
			name = context.getString(nameRes);
			shortDescription = context.getString(shortDescriptionRes);
			description = context.getString(descriptionRes);
			website = context.getString(websiteRes);
		}

		/**
		 * Builds an instance from ready-made strings without a Context and stores exactly the
		 * values given. Passing null for shortDescription or description makes getText or
		 * getFallbackText return null.
		 */
		ApacheLicense(final String name, final String shortDescription, final String description, final String website) {
			// The this. prefix is needed because the parameters shadow the fields. Without it each
			// line would assign to the parameter, which is itself final, and leave the final field
			// unassigned; Java rejects both.
			this.name = name;
			this.shortDescription = shortDescription;
			this.description = description;
			this.website = website;
		}

		/**
		 * Binds the four Apache 2.0 string resource ids to the Context constructor. The ids must
		 * come in the order name, short description, description, website. They are all plain
		 * ints, so swapping two still compiles and silently mixes up the texts.
		 */
		static ApacheLicense create(final Context context) {
			// For example, exchanging the second and third ids would make getText return the
			// licenseDescription string and getFallbackText the licenseShortDescription string,
			// with no error at build or run time.
			return new ApacheLicense(context, R.string.license_Apache_2_0_licenseName, R.string.license_Apache_2_0_licenseShortDescription,
					R.string.license_Apache_2_0_licenseDescription, R.string.license_Apache_2_0_licenseWebsite);
		}

		/**
		 * Returns the string stored at construction, so no resource lookup happens here and the
		 * call cannot throw. On the Context path the value is the licenseShortDescription resource
		 * as it resolved when the instance was created.
		 */
		@Override
		public String getText() {
			return shortDescription;
		}

		/**
		 * Gives the description string rather than the short one, so for this class the two
		 * methods can return different text, unlike the literal-text classes. The value was fixed
		 * at construction, as in getText.
		 */
		@Override
		public String getFallbackText() {
			return description;
		}
	}

	/**
	 * Like GoogleLicenseText, this is created by LicensesFragment, and both methods
	 * return the same content.
	 */
	static final class SunLicenseText extends LicenseText {
		/**
		 * Holds no fields, like GoogleLicenseText, so every instance is interchangeable and
		 * building one needs no Context.
		 */
		SunLicenseText() {
			// Makes the same explicit call to LicenseText's no-argument constructor as
			// GoogleLicenseText does, with the same requirement that it stay accessible.
			super();
		}

		/**
		 * The result is fixed in source and does not depend on device locale. The text already
		 * contains both an English and a French section, so no resource lookup picks a language.
		 */
		@Override
		public String getText() {
			// The backslash-u sequences are Unicode escapes, which Java replaces with the actual
			// characters while reading the source. The returned String therefore holds the
			// accented letters and symbols while the file itself stays plain ASCII. Several lines
			// end with a space before \n, for example "Santa \n", and those spaces are part of the
			// returned text. Like the other literal chains, this is a constant expression, so each
			// call yields the same interned String.
			return "Copyright \u00a9 2005 Sun Microsystems, Inc., 4150 Network Circle, Santa \n" + "Clara, California 95054, U.S.A. All rights reserved.\n" + "\n"
					+ "U.S. Government Rights - Commercial software.  Government users are \n" + "subject to the Sun Microsystems, Inc. standard license agreement and \n"
					+ "applicable provisions of the FAR and its supplements.  \n" + "\n" + "Use is subject to license terms.  \n" + "\n"
					+ "This distribution may include materials developed by third parties.\n" + "\n" + "Sun, Sun Microsystems, the Sun logo and Java are trademarks or\n"
					+ "registered trademarks of Sun Microsystems, Inc. in the U.S. and \n" + "other countries.\n" + "\n"
					+ "This product is covered and controlled by U.S. Export Control laws and\n" + "may be subject to the export or import laws in other countries.  \n"
					+ "Nuclear, missile, chemical biological weapons or nuclear maritime end\n" + "uses or end users, whether direct or indirect, are strictly \n"
					+ "prohibited.  Export or reexport to countries subject to U.S. embargo or \n"
					+ "to entities identified on U.S. export exclusion lists, including, but \n"
					+ "not limited to, the denied persons and specially designated nationals\n" + "lists is strictly prohibited.\n" + "\n"
					+ "Copyright \u00a9 2005 Sun Microsystems, Inc., 4150 Network Circle, Santa \n"
					+ "Clara, California 95054, Etats-Unis. Tous droits r\u00e9serv\u00e9s.\n" + "\n" + "L'utilisation est soumise aux termes de la Licence.\n" + "\n"
					+ "Cette distribution peut comprendre des composants d\u00e9velopp\u00e9s par des \n" + "tierces parties.\n" + "\n"
					+ "Sun, Sun Microsystems, le logo Sun et Java sont des marques de fabrique\n" + "ou des marques d\u00e9pos\u00e9es de Sun Microsystems, Inc. aux Etats-Unis et \n"
					+ "dans d'autres pays.\n" + "\n" + "Ce produit est soumis \u00e0 la l\u00e9gislation am\u00e9ricaine en mati\u00e8re de \n"
					+ "contr\u00f4le des exportations et peut \u00eatre soumis \u00e0 la r\u00e8glementation en \n"
					+ "vigueur dans d'autres pays dans le domaine des exportations et \n" + "importations. Les utilisations, ou utilisateurs finaux, pour des armes \n"
					+ "nucl\u00e9aires,des missiles, des armes biologiques et chimiques ou du \n" + "nucl\u00e9aire maritime, directement ou indirectement, sont strictement \n"
					+ "interdites. Les exportations ou r\u00e9exportations vers les pays sous \n" + "embargo am\u00e9ricain, ou vers des entit\u00e9s figurant sur les listes \n"
					+ "d'exclusion d'exportation am\u00e9ricaines, y compris, mais de mani\u00e8re non \n"
					+ "exhaustive, la liste de personnes qui font objet d'un ordre de ne pas \n"
					+ "participer, d'une fa\u00e7on directe ou indirecte, aux exportations des \n" + "produits ou des services qui sont r\u00e9gis  par la l\u00e9gislation am\u00e9ricaine \n"
					+ "en mati\u00e8re de contr\u00f4le des exportations et la liste de ressortissants \n" + "sp\u00e9cifiquement d\u00e9sign\u00e9s, sont rigoureusement interdites.\n\n\n"
					+ "Copyright \u00a9 2010-2015 Stian Soiland-Reyes\n" + "Copyright \u00a9 2015 Peter Hull\n" + "Copyright \u00a9 2010-2015 University of Manchester\n"
					+ "Copyright \u00a9 2015 Yannick De Turck\n" + "Copyright \u00a9 2015 Robin Stevens\n" + "Copyright \u00a9 2015 Mark CarrollCopyright \u00a9 2005 Sun Microsystems, Inc., 4150 Network Circle, Santa \n" + "Clara, California 95054, U.S.A. All rights reserved.\n"
					+ "\n" + "U.S. Government Rights - Commercial software.  Government users are \n" + "subject to the Sun Microsystems, Inc. standard license agreement and \n"
					+ "applicable provisions of the FAR and its supplements.  \n" + "\n" + "Use is subject to license terms.  \n" + "\n"
					+ "This distribution may include materials developed by third parties.\n" + "\n" + "Sun, Sun Microsystems, the Sun logo and Java are trademarks or\n"
					+ "registered trademarks of Sun Microsystems, Inc. in the U.S. and \n" + "other countries.\n" + "\n"
					+ "This product is covered and controlled by U.S. Export Control laws and\n" + "may be subject to the export or import laws in other countries.  \n"
					+ "Nuclear, missile, chemical biological weapons or nuclear maritime end\n" + "uses or end users, whether direct or indirect, are strictly \n"
					+ "prohibited.  Export or reexport to countries subject to U.S. embargo or \n"
					+ "to entities identified on U.S. export exclusion lists, including, but \n"
					+ "not limited to, the denied persons and specially designated nationals\n" + "lists is strictly prohibited.\n" + "\n"
					+ "Copyright \u00a9 2005 Sun Microsystems, Inc., 4150 Network Circle, Santa \n"
					+ "Clara, California 95054, Etats-Unis. Tous droits r\u00e9serv\u00e9s.\n" + "\n" + "L'utilisation est soumise aux termes de la Licence.\n" + "\n"
					+ "Cette distribution peut comprendre des composants d\u00e9velopp\u00e9s par des \n" + "tierces parties.\n" + "\n"
					+ "Sun, Sun Microsystems, le logo Sun et Java sont des marques de fabrique\n" + "ou des marques d\u00e9pos\u00e9es de Sun Microsystems, Inc. aux Etats-Unis et \n"
					+ "dans d'autres pays.\n" + "\n" + "Ce produit est soumis \u00e0 la l\u00e9gislation am\u00e9ricaine en mati\u00e8re de \n"
					+ "contr\u00f4le des exportations et peut \u00eatre soumis \u00e0 la r\u00e8glementation en \n"
					+ "vigueur dans d'autres pays dans le domaine des exportations et \n" + "importations. Les utilisations, ou utilisateurs finaux, pour des armes \n"
					+ "nucl\u00e9aires,des missiles, des armes biologiques et chimiques ou du \n" + "nucl\u00e9aire maritime, directement ou indirectement, sont strictement \n"
					+ "interdites. Les exportations ou r\u00e9exportations vers les pays sous \n" + "embargo am\u00e9ricain, ou vers des entit\u00e9s figurant sur les listes \n"
					+ "d'exclusion d'exportation am\u00e9ricaines, y compris, mais de mani\u00e8re non \n"
					+ "exhaustive, la liste de personnes qui font objet d'un ordre de ne pas \n"
					+ "participer, d'une fa\u00e7on directe ou indirecte, aux exportations des \n" + "produits ou des services qui sont r\u00e9gis  par la l\u00e9gislation am\u00e9ricaine \n"
					+ "en mati\u00e8re de contr\u00f4le des exportations et la liste de ressortissants \n" + "sp\u00e9cifiquement d\u00e9sign\u00e9s, sont rigoureusement interdites.\n\n\n"
					+ "Copyright \u00a9 2010-2015 Stian Soiland-Reyes\n" + "Copyright \u00a9 2015 Peter Hull\n" + "Copyright \u00a9 2010-2015 University of Manchester\n"
					+ "Copyright \u00a9 2015 Yannick De Turck\n" + "Copyright \u00a9 2015 Robin Stevens\n" + "Copyright \u00a9 2015 Mark Carroll\n";
		}

		/**
		 * Returns its own complete copy of the wording, and the two literals are maintained
		 * separately. An edit to either must be made in both, keeping every \n and trailing space,
		 * or the methods drift apart.
		 */
		@Override
		public String getFallbackText() {
			// Also a constant expression built only from literals and backslash-u escapes. It
			// needs no Context, cannot fail, and returns the same interned String on each call.
			return "Copyright \u00a9 2005 Sun Microsystems, Inc., 4150 Network Circle, Santa \n" + "Clara, California 95054, U.S.A. All rights reserved.\n" + "\n"
					+ "U.S. Government Rights - Commercial software.  Government users are \n" + "subject to the Sun Microsystems, Inc. standard license agreement and \n"
					+ "applicable provisions of the FAR and its supplements.  \n" + "\n" + "Use is subject to license terms.  \n" + "\n"
					+ "This distribution may include materials developed by third parties.\n" + "\n" + "Sun, Sun Microsystems, the Sun logo and Java are trademarks or\n"
					+ "registered trademarks of Sun Microsystems, Inc. in the U.S. and \n" + "other countries.\n" + "\n"
					+ "This product is covered and controlled by U.S. Export Control laws and\n" + "may be subject to the export or import laws in other countries.  \n"
					+ "Nuclear, missile, chemical biological weapons or nuclear maritime end\n" + "uses or end users, whether direct or indirect, are strictly \n"
					+ "prohibited.  Export or reexport to countries subject to U.S. embargo or \n"
					+ "to entities identified on U.S. export exclusion lists, including, but \n"
					+ "not limited to, the denied persons and specially designated nationals\n" + "lists is strictly prohibited.\n" + "\n"
					+ "Copyright \u00a9 2005 Sun Microsystems, Inc., 4150 Network Circle, Santa \n"
					+ "Clara, California 95054, Etats-Unis. Tous droits r\u00e9serv\u00e9s.\n" + "\n" + "L'utilisation est soumise aux termes de la Licence.\n" + "\n"
					+ "Cette distribution peut comprendre des composants d\u00e9velopp\u00e9s par des \n" + "tierces parties.\n" + "\n"
					+ "Sun, Sun Microsystems, le logo Sun et Java sont des marques de fabrique\n" + "ou des marques d\u00e9pos\u00e9es de Sun Microsystems, Inc. aux Etats-Unis et \n"
					+ "dans d'autres pays.\n" + "\n" + "Ce produit est soumis \u00e0 la l\u00e9gislation am\u00e9ricaine en mati\u00e8re de \n"
					+ "contr\u00f4le des exportations et peut \u00eatre soumis \u00e0 la r\u00e8glementation en \n"
					+ "vigueur dans d'autres pays dans le domaine des exportations et \n" + "importations. Les utilisations, ou utilisateurs finaux, pour des armes \n"
					+ "nucl\u00e9aires,des missiles, des armes biologiques et chimiques ou du \n" + "nucl\u00e9aire maritime, directement ou indirectement, sont strictement \n"
					+ "interdites. Les exportations ou r\u00e9exportations vers les pays sous \n" + "embargo am\u00e9ricain, ou vers des entit\u00e9s figurant sur les listes \n"
					+ "d'exclusion d'exportation am\u00e9ricaines, y compris, mais de mani\u00e8re non \n"
					+ "exhaustive, la liste de personnes qui font objet d'un ordre de ne pas \n"
					+ "participer, d'une fa\u00e7on directe ou indirecte, aux exportations des \n" + "produits ou des services qui sont r\u00e9gis  par la l\u00e9gislation am\u00e9ricaine \n"
					+ "en mati\u00e8re de contr\u00f4le des exportations et la liste de ressortissants \n" + "sp\u00e9cifiquement d\u00e9sign\u00e9s, sont rigoureusement interdites.\n\n\n"
					+ "Copyright \u00a9 2010-2015 Stian Soiland-Reyes\n" + "Copyright \u00a9 2015 Peter Hull\n" + "Copyright \u00a9 2010-2015 University of Manchester\n"
					+ "Copyright \u00a9 2015 Yannick De Turck\n" + "Copyright \u00a9 2015 Robin Stevens\n" + "Copyright \u00a9 2015 Mark CarrollCopyright \u00a9 2005 Sun Microsystems, Inc., 4150 Network Circle, Santa \n" + "Clara, California 95054, U.S.A. All rights reserved.\n"
					+ "\n" + "U.S. Government Rights - Commercial software.  Government users are \n" + "subject to the Sun Microsystems, Inc. standard license agreement and \n"
					+ "applicable provisions of the FAR and its supplements.  \n" + "\n" + "Use is subject to license terms.  \n" + "\n"
					+ "This distribution may include materials developed by third parties.\n" + "\n" + "Sun, Sun Microsystems, the Sun logo and Java are trademarks or\n"
					+ "registered trademarks of Sun Microsystems, Inc. in the U.S. and \n" + "other countries.\n" + "\n"
					+ "This product is covered and controlled by U.S. Export Control laws and\n" + "may be subject to the export or import laws in other countries.  \n"
					+ "Nuclear, missile, chemical biological weapons or nuclear maritime end\n" + "uses or end users, whether direct or indirect, are strictly \n"
					+ "prohibited.  Export or reexport to countries subject to U.S. embargo or \n"
					+ "to entities identified on U.S. export exclusion lists, including, but \n"
					+ "not limited to, the denied persons and specially designated nationals\n" + "lists is strictly prohibited.\n" + "\n"
					+ "Copyright \u00a9 2005 Sun Microsystems, Inc., 4150 Network Circle, Santa \n"
					+ "Clara, California 95054, Etats-Unis. Tous droits r\u00e9serv\u00e9s.\n" + "\n" + "L'utilisation est soumise aux termes de la Licence.\n" + "\n"
					+ "Cette distribution peut comprendre des composants d\u00e9velopp\u00e9s par des \n" + "tierces parties.\n" + "\n"
					+ "Sun, Sun Microsystems, le logo Sun et Java sont des marques de fabrique\n" + "ou des marques d\u00e9pos\u00e9es de Sun Microsystems, Inc. aux Etats-Unis et \n"
					+ "dans d'autres pays.\n" + "\n" + "Ce produit est soumis \u00e0 la l\u00e9gislation am\u00e9ricaine en mati\u00e8re de \n"
					+ "contr\u00f4le des exportations et peut \u00eatre soumis \u00e0 la r\u00e8glementation en \n"
					+ "vigueur dans d'autres pays dans le domaine des exportations et \n" + "importations. Les utilisations, ou utilisateurs finaux, pour des armes \n"
					+ "nucl\u00e9aires,des missiles, des armes biologiques et chimiques ou du \n" + "nucl\u00e9aire maritime, directement ou indirectement, sont strictement \n"
					+ "interdites. Les exportations ou r\u00e9exportations vers les pays sous \n" + "embargo am\u00e9ricain, ou vers des entit\u00e9s figurant sur les listes \n"
					+ "d'exclusion d'exportation am\u00e9ricaines, y compris, mais de mani\u00e8re non \n"
					+ "exhaustive, la liste de personnes qui font objet d'un ordre de ne pas \n"
					+ "participer, d'une fa\u00e7on directe ou indirecte, aux exportations des \n" + "produits ou des services qui sont r\u00e9gis  par la l\u00e9gislation am\u00e9ricaine \n"
					+ "en mati\u00e8re de contr\u00f4le des exportations et la liste de ressortissants \n" + "sp\u00e9cifiquement d\u00e9sign\u00e9s, sont rigoureusement interdites.\n\n\n"
					+ "Copyright \u00a9 2010-2015 Stian Soiland-Reyes\n" + "Copyright \u00a9 2015 Peter Hull\n" + "Copyright \u00a9 2010-2015 University of Manchester\n"
					+ "Copyright \u00a9 2015 Yannick De Turck\n" + "Copyright \u00a9 2015 Robin Stevens\n" + "Copyright \u00a9 2015 Mark Carroll\n";
		}
	}
}
