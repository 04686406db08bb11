#!/usr/bin/perl
# imdi_search.pl -qf <search file .dbf>
#
# Searches the flat search file written by CreateCorpusStructures.pl. Reads from stdin, up to an
# empty line, the query lines "Session.<Elem>[(n)]...<Leaf>=<value>", the directives !URL and
# !Code, and the domain as "[session]" lines (none: all sessions; a session relative to the
# $LOCAL_CORPUSROOT of the search file, or its full path). Writes #PROGRESS lines, the
# $LOCAL_CORPUSROOT of the search file, and one line "session" per hit, with !Code followed by
# ;{Code="AA" Code="BB"}, the codes of the actors of the hit.
# Values: "text" (* and ? are wildcards), "<op>v[&&<op>v]" with op =, < or > (numbers compare as
# numbers, an Age given as years;months.days as decimal years), a Key {"name",value}.
# An (n) in a query path names one element: lines with the same (n) speak of the same element,
# different (n) of different elements. The pipes are ISO-8859-1, the search file is UTF-8.
use strict;
use warnings;

my $dbffile;
for (my $i = 0; $i < @ARGV; $i++) {
	$dbffile = $ARGV[++$i] if $ARGV[$i] eq '-qf';
}
$| = 1;
my (@query, %domain, $codes);
while (my $line = <STDIN>) {
	$line =~ s/[\r\n]+$//;
	last if $line eq '';
	utf8::encode($line);
	if ($line eq '!Code') {
		$codes = 1;
	} elsif ($line =~ /^\[(.*)\]$/) {
		$domain{$1} = 1;
	} elsif ($line =~ /^([^!=][^=]*)=(.*)$/) {
		push @query, [steps($1), $2];
	}
}
# the first actor of the query, whose codes are given
my $actor;
for my $q (@query) {
	my @p;
	for my $step (@{ $q->[0] }) {
		push @p, $step->[2];
		if ($step->[0] =~ /^(Actor|Participant)$/ && defined $step->[1]) {
			$actor = join('.', @p);
			last;
		}
	}
	last if defined $actor;
}
print "#PROGRESS 0.0\n";
if (!defined $dbffile || !open(DBF, '<', $dbffile)) {
	print "#ERROR cannot read search file ", (defined $dbffile ? $dbffile : ''), "\n";
	print "#PROGRESS 1.0\n";
	print "#DISPLAY Error: cannot read search file\n";
	exit 1;
}
my $size = -s $dbffile || 1;
my $done = 0.0;
my ($session, @data);
my $root = '';
while (my $line = <DBF>) {
	$line =~ s/[\r\n]+$//;
	if ($line =~ /^\$(\w+)=(.*)$/) {
		my ($key, $value) = ($1, $2);
		$value =~ s/^"(.*)"$/$1/;
		$root = $value if $key eq 'LOCAL_CORPUSROOT';
		print out("\$$key='$value'"), "\n";
	} elsif ($line =~ /^S (.*)$/) {
		search();
		($session, @data) = ($1);
		my $p = int(10 * tell(DBF) / $size) / 10;
		if ($p > $done && $p < 1) {
			print "#PROGRESS $p\n";
			$done = $p;
		}
	} elsif ($line =~ /^([^=]*)=(.*)$/) {
		push @data, [steps($1), $2];
	}
}
search();
close(DBF);
print "#PROGRESS 1.0\n";
exit 0;

# the session read last, if it is in the domain and meets the query
sub search {
	return unless defined $session;
	# a domain session is named relative to the corpus root, or in full where no root was known
	return if %domain && !$domain{$session} && !$domain{$root . $session};
	my @solutions;
	solve(0, {}, \@solutions);
	return unless @solutions;
	my $hit = "\"$session\"";
	if ($codes) {
		my %code;
		for my $b (@solutions) {
			my $prefix = defined $actor ? $b->{$actor} : undef;
			next unless defined $prefix;
			for my $d (@data) {
				$code{$d->[1]} = 1 if join('.', map { $_->[2] } @{ $d->[0] }) eq "$prefix.Code";
			}
		}
		$hit .= ';{' . join(' ', map { "Code=\"$_\"" } sort keys %code) . '}';
	}
	print out($hit), "\n";
}

# finds bindings of the (n) of the query lines from $qi on; all of them when codes are wanted
sub solve {
	my ($qi, $bind, $solutions) = @_;
	if ($qi == @query) {
		push @$solutions, {%$bind};
		return;
	}
	for my $d (@data) {
		my $nb = matches($query[$qi], $d, $bind) or next;
		solve($qi + 1, $nb, $solutions);
		return if @$solutions && (!$codes || @$solutions >= 1000);
	}
}

# the bindings extended by matching data line $d to query line $q, or undef
sub matches {
	my ($q, $d, $bind) = @_;
	my ($qs, $ds) = ($q->[0], $d->[0]);
	return undef unless @$qs == @$ds;
	my %nb = %$bind;
	my ($qprefix, $dprefix) = ('', '');
	for my $i (0 .. $#$qs) {
		my ($qname, $qn, $qtext) = @{ $qs->[$i] };
		my ($dname, $dn, $dtext) = @{ $ds->[$i] };
		return undef unless $qname eq $dname;
		$qprefix .= ($i ? '.' : '') . $qtext;
		$dprefix .= ($i ? '.' : '') . $dtext;
		next unless defined $qn;
		if (defined $nb{$qprefix}) {
			return undef unless $nb{$qprefix} eq $dprefix;
		} else {
			# another (n) must be another element
			return undef if grep { $_ eq $dprefix } values %nb;
			$nb{$qprefix} = $dprefix;
		}
	}
	return match_value($q->[1], $d->[1], $qs->[-1][0]) ? \%nb : undef;
}

sub match_value {
	my ($qv, $dv, $element) = @_;
	$qv = dequote($qv);
	if ($element eq 'Key') {
		my ($qk, $qkv) = keyvalue($qv);
		my ($dk, $dkv) = keyvalue($dv);
		return 0 unless defined $qk && defined $dk && $qk eq $dk;
		($qv, $dv) = (dequote($qkv), dequote($dkv));
	}
	if ($qv =~ /^[=<>]/) {
		my $dn = $dv;
		$dn = $1 + (defined $2 ? $2 / 12 : 0) + (defined $3 ? $3 / 365 : 0)
			if $element eq 'Age' && $dv =~ /^\s*(\d+)(?:;(\d+)(?:\.(\d+))?)?\s*$/;
		for my $part (split /&&/, $qv) {
			my ($op, $operand) = $part =~ /^\s*([=<>])\s*(.*?)\s*$/ or return 0;
			$operand = dequote($operand);
			my $c;
			if (number($operand)) {
				return 0 unless number($dn);
				$c = $dn <=> $operand;
			} else {
				$c = $dv cmp $operand;
			}
			return 0 unless ($op eq '=' && $c == 0) || ($op eq '<' && $c < 0) || ($op eq '>' && $c > 0);
		}
		return 1;
	}
	if ($qv =~ /[*?]/) {
		my $re = join('', map { $_ eq '*' ? '.*' : $_ eq '?' ? '.' : quotemeta($_) } split(//, $qv));
		return $dv =~ /^$re$/s;
	}
	return $dv eq $qv;
}

sub keyvalue {
	my ($s) = @_;
	return $s =~ /^\{"(.*?)",(.*)\}$/s ? ($1, $2) : ();
}

sub dequote {
	my ($s) = @_;
	$s =~ s/^\s+|\s+$//g;
	$s = $1 if $s =~ /^"(.*)"$/s;
	$s =~ s/^\s+|\s+$//g;
	return $s;
}

sub number {
	my ($s) = @_;
	return defined $s && $s =~ /^\s*[-+]?(\d+\.?\d*|\.\d+)([eE][-+]?\d+)?\s*$/;
}

# [name, occurrence or undef, step text] per step of a path
sub steps {
	my ($path) = @_;
	return [ map { /^(.*?)\((\d+)\)$/ ? [$1, $2, $_] : [$_, undef, $_] } split(/\./, $path) ];
}

# UTF-8 to the ISO-8859-1 of the pipe, where possible
sub out {
	my ($s) = @_;
	my $t = $s;
	return $t if utf8::decode($t) && $t !~ /[^\x00-\xff]/;
	return $s;
}
