#!/usr/bin/perl
# CreateCorpusStructures.pl <corpus.imdi> <corpus root or ""> <out.hry> <out.dbf> [unused] [unused]
#
# Follows the CorpusLinks of an IMDI corpus file and writes the service files of the corpus:
# - the corpus structure (.hry): $LOCAL_CORPUSROOT="root", $SEARCHSERVICE="x.dbf",
#   "C corpus link1 link2 ..." per corpus and "S session" per session;
# - the flat search file (.dbf) read by imdi_search.pl: $LOCAL_CORPUSROOT="root", then per session
#   "S session" followed by one line "Session.<Elem>[(n)]...<Leaf>=value" per element with a value;
#   a Key is written as "...Key={"name","value"}", and the elements of @indexed get their
#   occurrence (n), counted from 1 among the siblings of the same name.
# Names are relative to the corpus root, which is the folder of the corpus file unless given.
# The .dbf is written in UTF-8. Plain perl: the IMDI files are read with a small XML tokenizer.
use strict;
use warnings;

my @indexed = qw(Actor Participant Language MediaFile WrittenResource Source LexiconResource);
my %indexed = map { $_ => 1 } @indexed;

my ($top, $root, $hryfile, $dbffile) = @ARGV;
die "usage: perl CreateCorpusStructures.pl corpus.imdi root|\"\" out.hry out.dbf\n"
	unless defined $dbffile && $top ne '';
$top =~ s{^file:(//)?}{};
if (!defined $root || $root eq '') {
	($root = $top) =~ s{[^/]*$}{};
}
$root = normalize($root);
$root .= '/' unless $root =~ m{/$};

my (@corpora, %links, @sessions, %seen);
my @todo = (normalize($top));
while (@todo) {
	my $file = shift @todo;
	next if $seen{$file}++;
	my $doc = read_imdi($file) or next;
	my ($mt) = grep { $_->{name} eq 'METATRANSCRIPT' } @{ $doc->{kids} };
	if (!$mt) {
		print "not an IMDI file: $file\n";
		next;
	}
	my $type = $mt->{attrs}{Type} || '';
	if ($type =~ /^CORPUS/) {
		print "corpus: $file\n";
		push @corpora, $file;
		my ($corpus) = grep { $_->{name} eq 'Corpus' } @{ $mt->{kids} };
		for my $link ($corpus ? grep { $_->{name} eq 'CorpusLink' } @{ $corpus->{kids} } : ()) {
			my $target = trim($link->{text});
			next if $target eq '';
			if ($target =~ /^https?:/) {
				print "remote link not followed: $target\n";
				push @{ $links{$file} }, $target;
				next;
			}
			$target =~ s{^file:(//)?}{};
			$target = normalize($target =~ m{^/} ? $target : dirname($file) . $target);
			push @{ $links{$file} }, $target;
			push @todo, $target;
		}
	} elsif ($type =~ /^SESSION/) {
		print "session: $file\n";
		push @sessions, [$file, $mt];
	} else {
		print "IMDI file of type $type skipped: $file\n";
	}
}

(my $dbfname = $dbffile) =~ s{.*/}{};
open(my $hry, '>', $hryfile) or die "cannot write $hryfile: $!\n";
print $hry "\$LOCAL_CORPUSROOT=\"$root\"\n";
print $hry "\$SEARCHSERVICE=\"$dbfname\"\n";
for my $c (@corpora) {
	print $hry join(' ', 'C', rel($c), map { rel($_) } @{ $links{$c} || [] }), "\n";
}
print $hry "S ", rel($_->[0]), "\n" for @sessions;
close($hry);

open(my $dbf, '>', $dbffile) or die "cannot write $dbffile: $!\n";
print $dbf "\$LOCAL_CORPUSROOT=\"$root\"\n";
for my $s (@sessions) {
	print $dbf "S ", rel($s->[0]), "\n";
	my ($session) = grep { $_->{name} eq 'Session' } @{ $s->[1]{kids} };
	flatten($dbf, $session, 'Session') if $session;
}
close($dbf);
print "Finished: ", scalar(@corpora), " corpora, ", scalar(@sessions), " sessions\n";
print "written: $hryfile $dbffile\n";
exit 0;

# one line per leaf element under $node, whose path is $path
sub flatten {
	my ($out, $node, $path) = @_;
	my %count;
	for my $kid (@{ $node->{kids} }) {
		my $step = $kid->{name};
		$step .= '(' . ++$count{$step} . ')' if $indexed{$step};
		if (@{ $kid->{kids} }) {
			flatten($out, $kid, "$path.$step");
		} else {
			my $value = trim($kid->{text});
			$value =~ s/\s+/ /g;
			if ($step eq 'Key') {
				my $name = defined $kid->{attrs}{Name} ? $kid->{attrs}{Name} : '';
				$value = "{\"$name\",\"$value\"}";
			}
			print $out "$path.$step=$value\n";
		}
	}
}

# the document tree of an IMDI file, as UTF-8: nodes {name, attrs, kids, text}
sub read_imdi {
	my ($file) = @_;
	open(my $in, '<', $file) or do { print "cannot read $file: $!\n"; return undef };
	binmode($in);
	local $/;
	my $xml = <$in>;
	close($in);
	utf8::encode($xml) if $xml =~ /^<\?xml[^>]*encoding\s*=\s*["']iso-8859-1["']/i;
	my $doc = { name => '#document', attrs => {}, kids => [], text => '' };
	my @stack = ($doc);
	while ($xml =~ m{\G(?:(<!--.*?-->|<\?.*?\?>|<!DOCTYPE(?:[^\[>]|\[.*?\])*>)|<!\[CDATA\[(.*?)\]\]>|</[^>]*>()|<([^\s/>]+)((?:\s+[^\s=>]+\s*=\s*(?:"[^"]*"|'[^']*'))*)\s*(/?)>|([^<]+)|(<))}gcs) {
		if (defined $2) {
			$stack[-1]{text} .= $2;
		} elsif (defined $3) {
			pop @stack if @stack > 1;
		} elsif (defined $4) {
			my ($name, $atts, $empty) = ($4, $5, $6);
			$name =~ s/^.*://;
			my %attrs;
			while ($atts =~ /([^\s=]+)\s*=\s*(?:"([^"]*)"|'([^']*)')/g) {
				my $a = $1;
				$a =~ s/^.*://;
				$attrs{$a} = entities(defined $2 ? $2 : $3);
			}
			my $node = { name => $name, attrs => \%attrs, kids => [], text => '' };
			push @{ $stack[-1]{kids} }, $node;
			push @stack, $node unless $empty;
		} elsif (defined $7) {
			$stack[-1]{text} .= entities($7);
		} elsif (defined $8) {
			print "XML error in $file\n";
			return undef;
		}
	}
	return $doc;
}

sub entities {
	my ($s) = @_;
	$s =~ s/&#x([0-9a-fA-F]+);/chr_utf8(hex($1))/ge;
	$s =~ s/&#([0-9]+);/chr_utf8($1)/ge;
	$s =~ s/&lt;/</g;
	$s =~ s/&gt;/>/g;
	$s =~ s/&quot;/"/g;
	$s =~ s/&apos;/'/g;
	$s =~ s/&amp;/&/g;
	return $s;
}

sub chr_utf8 {
	my $c = chr($_[0]);
	utf8::encode($c);
	return $c;
}

sub trim {
	my ($s) = @_;
	$s =~ s/^\s+//;
	$s =~ s/\s+$//;
	return $s;
}

sub dirname {
	my ($f) = @_;
	$f =~ s{[^/]*$}{};
	return $f;
}

# removes "." and ".." steps
sub normalize {
	my ($p) = @_;
	my @out;
	for my $step (split m{/}, $p, -1) {
		if ($step eq '.') {
			next;
		} elsif ($step eq '..' && @out > 1) {
			pop @out;
		} else {
			push @out, $step;
		}
	}
	return join('/', @out);
}

# the name relative to the corpus root
sub rel {
	my ($f) = @_;
	return index($f, $root) == 0 ? substr($f, length($root)) : $f;
}
